/*
 * Lists saved WeightItem records in a RecyclerView and forwards row taps to the OnClickInterface
 * given at construction. For each position, onBindViewHolder copies the record into the row with
 * setItem, showing its icon, current weight, clothing weight, real weight and time. It then calls
 * bind, which sets a click listener reporting the row view and its position. The memo line appears
 * only when the item has a memo.
 */
package com.garrato.weight.db

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garrato.weight.R

class SaveLoadAdapter(onClick: OnClickInterface) : RecyclerView.Adapter<SaveLoadAdapter.SaveLoadHolder>() {
    var onClickInterface = onClick
    interface OnClickInterface {
        fun onSaveLoadAdapterClick(itemView: View, position: Int)
    }

    /**
     * Saved records, shown in list order. getItemCount and onBindViewHolder both read it, so the
     * caller must notify the adapter after changing it.
     */
    var m_List = mutableListOf<WeightItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaveLoadHolder {
        return SaveLoadHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycler_save_load, parent, false))
    }

    override fun onBindViewHolder(holder: SaveLoadHolder, position: Int) {
        holder.setItem(m_List[position])
        // Runs after setItem on each bind, replacing any listener left from an earlier position
        // when the row is recycled.
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return m_List.size
    }

    inner class SaveLoadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {
            itemView.setOnClickListener {
                onClickInterface.onSaveLoadAdapterClick(itemView, position)
            }
        }

        fun setItem(item: WeightItem) {
            val img: ImageView = itemView.findViewById(R.id.recycler_save_load_img)
            img.setImageResource(item.icon)

            // The text fields are shown exactly as stored; no formatting or unit is added here.
            itemView.findViewById<TextView>(R.id.recycler_save_load_txtLoadWeight).text = item.curWeight
            itemView.findViewById<TextView>(R.id.recycler_save_load_txtClothingWeight).text = item.clothingWeight
            itemView.findViewById<TextView>(R.id.recycler_save_load_txtRealWeight).text = item.realWeight
            itemView.findViewById<TextView>(R.id.recycler_save_load_txtTime).text = item.curTime
            // The memo line is hidden when there is no memo
            if (item.memo.isEmpty()) {
                // GONE rather than INVISIBLE, so the empty memo line takes no space in the row.
                itemView.findViewById<TextView>(R.id.recycler_save_load_txtMemo).visibility = View.GONE
            } else {
                // Visibility is set in both branches because holders are reused: a row that hid
                // its memo for one item must show it again for the next.
                itemView.findViewById<TextView>(R.id.recycler_save_load_txtMemo).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.recycler_save_load_txtMemo).text = item.memo
            }
        }
    }
}
