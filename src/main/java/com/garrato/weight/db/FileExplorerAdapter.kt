/*
 * Lists FileExplorerItem entries in a RecyclerView, each row showing an icon and a name, and
 * forwards row taps to the OnClickInterface given at construction. onBindViewHolder first fills
 * the row with setItem. It then calls bind, which attaches a click listener that reports the row
 * view and its bound position.
 */
package com.garrato.weight.db

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garrato.weight.R

class FileExplorerAdapter(onClick: OnClickInterface) : RecyclerView.Adapter<FileExplorerAdapter.FileExplorerHolder>() {
    var onClickInterface = onClick
    interface OnClickInterface {
        fun onFileExplorerAdapterClick(itemView: View, position: Int)
    }

    /**
     * Backing list; a caller that changes it must notify the adapter itself.
     */
    var m_List = mutableListOf<FileExplorerItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileExplorerHolder {
        return FileExplorerHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycler_file_explorer, parent, false))
    }

    override fun onBindViewHolder(holder: FileExplorerHolder, position: Int) {
        holder.setItem(m_List[position])
        // Runs on every bind, so a recycled row's old listener is replaced by one carrying the new
        // position.
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return m_List.size
    }

    inner class FileExplorerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {
            itemView.setOnClickListener {
                onClickInterface.onFileExplorerAdapterClick(itemView, position)
            }
        }

        fun setItem(item: FileExplorerItem) {
            val img: ImageView = itemView.findViewById(R.id.recycler_file_img)
            // icon goes straight to setImageResource, so it must be a drawable resource id.
            img.setImageResource(item.icon)

            itemView.findViewById<TextView>(R.id.recycler_file_name).text = item.name
        }
    }
}
