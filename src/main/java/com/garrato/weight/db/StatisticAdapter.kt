/*
 * Shows weight statistics in a RecyclerView using one layout resource fixed at construction, which
 * both inflates every row and decides how each row is filled. Callers fill or replace m_List and
 * then notify the adapter. onBindViewHolder hands the item at a position, plus that layout id, to
 * StatisticHolder.setItem. The week layout shows seven columns of day, curWeight and realWeight
 * values and a colored result. The month/year layout shows a heading, two dates, two weights and a
 * colored result; any other layout id leaves rows as inflated.
 */
package com.garrato.weight.db

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrato.weight.R

class StatisticAdapter(res: Int): RecyclerView.Adapter<StatisticAdapter.StatisticHolder>() {
    /**
     * Rows are read from this list by position, and the adapter does not watch it, so each change
     * needs a notify call from the caller.
     */
    var m_List: MutableList<StatisticItem> = mutableListOf()
    /**
     * getItemViewType is not overridden, so every holder is inflated from this one layout;
     * changing it after rows exist would bind holders built from the old layout.
     */
    var m_res: Int = res

    class StatisticHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * res must match the layout itemView was inflated from, because each branch looks up ids
         * from only that layout; views are found again on every bind rather than cached.
         */
        fun setItem(item: StatisticItem, res: Int) {
            if (res == R.layout.recycler_statistic_week) {
                // A weekYear of 0 or less hides the week heading and its included block, so a row
                // with weekYear 0 shows only the day grid and result.
                if (item.weekYear > 0) {
                    itemView.findViewById<TextView>(R.id.recycler_statistic_txtWeekYear).text = itemView.resources.getString(R.string.weeks, item.weekYear.toString())
                    // A recycled row may have been hidden by the branch below.
                    itemView.findViewById<TextView>(R.id.recycler_statistic_txtWeekYear).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.recycler_statistic_include_week).visibility = View.VISIBLE
                }
                else {
                    // GONE rather than INVISIBLE, so the hidden heading takes no space in the row.
                    itemView.findViewById<TextView>(R.id.recycler_statistic_txtWeekYear).visibility = View.GONE
                    itemView.findViewById<View>(R.id.recycler_statistic_include_week).visibility = View.GONE
                }

                // day, curWeight and realWeight are each read at indexes 0 to 6, so each needs at
                // least seven entries or binding throws.
                itemView.findViewById<TextView>(R.id.merge_day_0).text = item.day[0]
                itemView.findViewById<TextView>(R.id.merge_day_1).text = item.day[1]
                itemView.findViewById<TextView>(R.id.merge_day_2).text = item.day[2]
                itemView.findViewById<TextView>(R.id.merge_day_3).text = item.day[3]
                itemView.findViewById<TextView>(R.id.merge_day_4).text = item.day[4]
                itemView.findViewById<TextView>(R.id.merge_day_5).text = item.day[5]
                itemView.findViewById<TextView>(R.id.merge_day_6).text = item.day[6]

                itemView.findViewById<TextView>(R.id.merge_weight_0).text = item.curWeight[0]
                itemView.findViewById<TextView>(R.id.merge_weight_1).text = item.curWeight[1]
                itemView.findViewById<TextView>(R.id.merge_weight_2).text = item.curWeight[2]
                itemView.findViewById<TextView>(R.id.merge_weight_3).text = item.curWeight[3]
                itemView.findViewById<TextView>(R.id.merge_weight_4).text = item.curWeight[4]
                itemView.findViewById<TextView>(R.id.merge_weight_5).text = item.curWeight[5]
                itemView.findViewById<TextView>(R.id.merge_weight_6).text = item.curWeight[6]

                itemView.findViewById<TextView>(R.id.merge_real_weight_0).text = item.realWeight[0]
                itemView.findViewById<TextView>(R.id.merge_real_weight_1).text = item.realWeight[1]
                itemView.findViewById<TextView>(R.id.merge_real_weight_2).text = item.realWeight[2]
                itemView.findViewById<TextView>(R.id.merge_real_weight_3).text = item.realWeight[3]
                itemView.findViewById<TextView>(R.id.merge_real_weight_4).text = item.realWeight[4]
                itemView.findViewById<TextView>(R.id.merge_real_weight_5).text = item.realWeight[5]
                itemView.findViewById<TextView>(R.id.merge_real_weight_6).text = item.realWeight[6]

                // The color is set on every bind so a recycled row never keeps the previous item's
                // color.
                itemView.findViewById<TextView>(R.id.recycler_statistic_result_week).setTextColor(item.resultColor)
                itemView.findViewById<TextView>(R.id.recycler_statistic_result_week).text = item.result
            }

            else if (res == R.layout.recycler_statistic_month_year) {
                // A sort of 1 labels the row with month; any other sort value shows year.
                if (item.sort == 1) {
                    itemView.findViewById<TextView>(R.id.recycler_statistic_txtMonthYear).text = item.month.toString()
                }
                else {
                    itemView.findViewById<TextView>(R.id.recycler_statistic_txtMonthYear).text = item.year.toString()
                }

                itemView.findViewById<TextView>(R.id.recycler_statistic_date1).text = item.date1
                itemView.findViewById<TextView>(R.id.recycler_statistic_date2).text = item.date2
                // Weights are shown through toString with no number formatting.
                itemView.findViewById<TextView>(R.id.recycler_statistic_weight1).text = item.weight1.toString()
                itemView.findViewById<TextView>(R.id.recycler_statistic_weight2).text = item.weight2.toString()

                itemView.findViewById<TextView>(R.id.recycler_statistic_result_month).setTextColor(item.resultColor)
                itemView.findViewById<TextView>(R.id.recycler_statistic_result_month).text = item.result
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatisticHolder {
        // attachToRoot is false because RecyclerView attaches rows itself, while parent still
        // supplies the layout params.
        val view = LayoutInflater.from(parent.context).inflate(m_res, parent, false)
        return StatisticHolder(view)
    }

    override fun onBindViewHolder(holder: StatisticHolder, position: Int) {
        holder.setItem(m_List[position], m_res)
    }

    override fun getItemCount(): Int {
        return m_List.size
    }
}
