/*
 * Shows a list of WeightItem entries as RecyclerView rows inflated from recycler_weight. Each row
 * displays the item's weight, time, real weight, clothing weight and memo text. The caller fills
 * m_List and supplies an OnClickInterface. Every bind replaces the row's click listener so that a
 * click reports that row's position through the interface.
 */
package com.garrato.weight.db

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrato.weight.R

class WeightAdapter(onClick: OnClickInterface) : RecyclerView.Adapter<WeightAdapter.WeightHolder>() {

    /*뷰 리사이클러 인터페이스 */
    interface OnClickInterface {
        fun onWeightAdapterClick(itemView: View, position: Int)
    }

    /**
     * Both the row count and each row's contents are read from this list by adapter position.
     */
    var m_List: ArrayList<WeightItem> = ArrayList()
    var onClickInterface = onClick

    //ViewHolder : 보여지는 뷰를 생성
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeightHolder {
        // attachToRoot is false because RecyclerView attaches the view itself, and parent is still
        // passed so the XML layout params apply.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycler_weight, parent, false)

        return WeightHolder(view)
    }

    override fun getItemCount(): Int {
        return m_List.size
    }

    override fun onBindViewHolder(holder: WeightHolder, position: Int) {
        holder.setWeight(m_List[position])
        holder.bind(position)
    }

    inner class WeightHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) { /*아이템 클릭 이벤트*/
            itemView.setOnClickListener {
                // The reported position is the value captured at bind time; it is not looked up
                // again when the click happens.
                onClickInterface.onWeightAdapterClick(itemView, position)
            }
        }

        //아이템 값을 뷰에 표시
        fun setWeight(item: WeightItem) {
            val weight = itemView.findViewById<TextView>(R.id.recycler_weight)
            weight.text = item.curWeight

            val time = itemView.findViewById<TextView>(R.id.recycler_time)
            time.text = item.curTime

            val realWeight = itemView.findViewById<TextView>(R.id.recycler_real_weight)
            realWeight.text = item.realWeight

            val clothingWeight = itemView.findViewById<TextView>(R.id.recycler_clothing_weight)
            clothingWeight.text = item.clothingWeight

            // Views are recycled, so both branches set the memo's visibility. This keeps a hidden
            // or shown memo from carrying over from an earlier item.
            if (item.memo.isEmpty()) {
                val memo = itemView.findViewById<TextView>(R.id.recycler_memo)
                memo.visibility = View.GONE
            } else {
                val memo = itemView.findViewById<TextView>(R.id.recycler_memo)
                memo.visibility = View.VISIBLE
                memo.text = item.memo
            }

        }

    }

}
