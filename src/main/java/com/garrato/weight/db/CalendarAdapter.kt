/*
 * Shows calendar rows in a RecyclerView, one row per CalendarItem in m_List, each inflated from
 * recycler_calendar. The RecyclerView calls onCreateViewHolder to inflate a row and then
 * onBindViewHolder. onBindViewHolder hands the item at that position to CalendarHolder.setItem,
 * which copies its strings into fourteen TextViews: seven day labels and seven weight labels.
 */
package com.garrato.weight.db

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garrato.weight.R

class CalendarAdapter : RecyclerView.Adapter<CalendarAdapter.CalendarHolder>() {
    /**
     * Backing list read by getItemCount and onBindViewHolder. Nothing here notifies the
     * RecyclerView, so a caller that changes the list must do that itself.
     */
    var m_List = mutableListOf<CalendarItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is passed
        // so the row's layout params resolve against it.
        return CalendarHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.recycler_calendar,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: CalendarHolder, position: Int) {
        holder.setItem(m_List[position])
    }

    override fun getItemCount(): Int {
        return m_List.size
    }

    class CalendarHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Reads indexes 0 to 6 of both arrays, so an item with fewer than seven entries in day or
         * weight throws ArrayIndexOutOfBoundsException. Entry n goes to the views numbered n, and
         * every view is looked up again on each bind.
         */
        fun setItem(item: CalendarItem) {
            itemView.findViewById<TextView>(R.id.recycler_calendar_day0).text = item.day[0]
            itemView.findViewById<TextView>(R.id.recycler_calendar_day1).text = item.day[1]
            itemView.findViewById<TextView>(R.id.recycler_calendar_day2).text = item.day[2]
            itemView.findViewById<TextView>(R.id.recycler_calendar_day3).text = item.day[3]
            itemView.findViewById<TextView>(R.id.recycler_calendar_day4).text = item.day[4]
            itemView.findViewById<TextView>(R.id.recycler_calendar_day5).text = item.day[5]
            itemView.findViewById<TextView>(R.id.recycler_calendar_day6).text = item.day[6]
            itemView.findViewById<TextView>(R.id.recycler_calendar_weight0).text = item.weight[0]
            itemView.findViewById<TextView>(R.id.recycler_calendar_weight1).text = item.weight[1]
            itemView.findViewById<TextView>(R.id.recycler_calendar_weight2).text = item.weight[2]
            itemView.findViewById<TextView>(R.id.recycler_calendar_weight3).text = item.weight[3]
            itemView.findViewById<TextView>(R.id.recycler_calendar_weight4).text = item.weight[4]
            itemView.findViewById<TextView>(R.id.recycler_calendar_weight5).text = item.weight[5]
            itemView.findViewById<TextView>(R.id.recycler_calendar_weight6).text = item.weight[6]
        }
    }
}
