/*
 * Lists weight records from the database within a date range, lets the user tick them, and writes
 * the ticked ones to a text file chosen in a file browser activity. updateList reads the range
 * held in mYearMonthDay1 and mYearMonthDay2 and rebuilds the adapter's list with every row
 * unchecked; a new range comes back from SearchActivity under request code 0. A row's checked
 * state lives only in its icon field: the click handlers toggle it and the save button reads it to
 * fill mCheckList. That list must be gathered before FileExplorerActivity returns under request
 * code 1, because that result serializes exactly mCheckList.
 */
package com.garrato.weight.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrato.weight.R
import com.garrato.weight.db.SaveLoadAdapter
import com.garrato.weight.db.WeightItem
import com.garrato.weight.etcActivity.FileExplorerActivity
import com.garrato.weight.etcActivity.SearchActivity
import com.garrato.weight.main.MainActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SaveFragment : Fragment(), View.OnClickListener, SaveLoadAdapter.OnClickInterface {

    /**
     * The adapter takes this fragment as its click callback, and its m_List is the one row list
     * every handler below reads and changes.
     */
    private val mAdapter = SaveLoadAdapter(this)
    /**
     * Range bounds as yyyymmdd integers, e.g. 2018-03-05 is 20180305; the defaults 1 and 99999999
     * sit below and above any eight-digit value of that form, and both are passed to selectSave.
     */
    var mYearMonthDay1 = 1
    var mYearMonthDay2 = 99999999
    /**
     * Flipped on each Select All press, so it records the last bulk action, not whether every row
     * is checked; after single taps the next press may still uncheck everything.
     */
    var mSelectAll = false
    /**
     * Snapshot of the checked rows taken when Save is pressed, read later when the file browser
     * returns.
     */
    var mCheckList = mutableListOf<WeightItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_save, container, false)
    }

    /**
     * The view exists by this point, so all three buttons can be looked up and routed to onClick.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<Button>(R.id.save_btnSelectAll).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.save_btnSearch).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.save_btnSave).setOnClickListener(this)
    }


    /**
     * Runs after a search result sets new bounds; it discards the old rows and refills m_List from
     * the cursor.
     */
    fun updateList() {
        mAdapter.m_List.clear()
        val cursor = MainActivity.g_instance.m_weightDBHelper.selectSave(mYearMonthDay1, mYearMonthDay2)

        while (cursor.moveToNext()) {
            val weightItem = WeightItem()

            weightItem._id = cursor.getInt(cursor.getColumnIndex("_id"))
            weightItem.curWeight = cursor.getString(cursor.getColumnIndex("curWeight"))
            weightItem.curTime = cursor.getString(cursor.getColumnIndex("curTime"))
            weightItem.realWeight = cursor.getString(cursor.getColumnIndex("realWeight"))
            weightItem.clothingWeight = cursor.getString(cursor.getColumnIndex("clothingWeight"))
            // A null memo becomes an empty string so the trim during export can run on it.
            weightItem.memo = cursor.getString(cursor.getColumnIndex("memo")) ?: ""
            weightItem.rWeight = cursor.getDouble(cursor.getColumnIndex("rWeight"))
            weightItem.year = cursor.getInt(cursor.getColumnIndex("year"))
            weightItem.month = cursor.getInt(cursor.getColumnIndex("month"))
            weightItem.day = cursor.getInt(cursor.getColumnIndex("day"))
            weightItem.year_month_day = cursor.getInt(cursor.getColumnIndex("year_month_day"))
            weightItem.day_week = cursor.getInt(cursor.getColumnIndex("day_week"))
            weightItem.day_year = cursor.getInt(cursor.getColumnIndex("day_year"))
            weightItem.week_year = cursor.getInt(cursor.getColumnIndex("week_year"))
            weightItem.week_month = cursor.getInt(cursor.getColumnIndex("week_month"))
            // Every reloaded row starts unchecked, so any earlier selection is lost on reload.
            weightItem.icon = R.drawable.uncheck
            mAdapter.m_List.add(weightItem)
        }

        // With no rows the date label keeps its previous text. Otherwise the last row is shown as
        // the start and the first as the end; if the query yields rows newest first, with first
        // 2019-5-2 and last 2019-1-3, the label reads " : 2019-1-3 ~ 2019-5-2".
        if (mAdapter.m_List.size > 0) {
            val size = mAdapter.m_List.size
            val year1 = mAdapter.m_List[size - 1].year
            val month1 = mAdapter.m_List[size - 1].month
            val day1 = mAdapter.m_List[size - 1].day
            val year2 = mAdapter.m_List[0].year
            val month2 = mAdapter.m_List[0].month
            val day2 = mAdapter.m_List[0].day
            val textDateRange = requireView().findViewById<TextView>(R.id.save_textDateRange)
            textDateRange.text = " : $year1-$month1-$day1 ~ $year2-$month2-$day2"
        }
        cursor.close()

        // The adapter and a new layout manager are assigned again on every call before the redraw.
        requireView().findViewById<RecyclerView>(R.id.save_recycler).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.save_recycler).layoutManager = LinearLayoutManager(activity)
        mAdapter.notifyDataSetChanged()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.save_btnSelectAll -> {
                mSelectAll = !mSelectAll
                // The flag is flipped first, so the loop applies the new state to every row.
                for (i in mAdapter.m_List.indices) {
                    if (mSelectAll) {
                        mAdapter.m_List[i].icon = R.drawable.check
                    } else {
                        mAdapter.m_List[i].icon = R.drawable.uncheck
                    }
                }
                mAdapter.notifyDataSetChanged()
            }

            R.id.save_btnSearch -> {
                // Search opens only when rows exist; it receives the years of the last and first
                // rows.
                if (mAdapter.m_List.size > 0) {
                    val intent = Intent(context, SearchActivity::class.java)
                    intent.putExtra("year1", mAdapter.m_List[mAdapter.m_List.size - 1].year)
                    intent.putExtra("year2", mAdapter.m_List[0].year)
                    startActivityForResult(intent, 0)
                }
            }

            R.id.save_btnSave -> {
                // Rebuilt from the icons on each press, so rows unticked since an earlier save are
                // dropped.
                mCheckList.clear()
                for (i in mAdapter.m_List.indices) {
                    if (mAdapter.m_List[i].icon == R.drawable.check) {
                        mCheckList.add(mAdapter.m_List[i])
                    }
                }

                // An empty selection shows a toast and does not open the file browser.
                if (mCheckList.size > 0) {
                    val intent = Intent(context, FileExplorerActivity::class.java)
                    intent.putExtra("m_state", "SaveFragment")
                    startActivityForResult(intent, 1)
                } else {
                    Toast.makeText(context, getString(R.string.Please_choose_one_or_more), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            0 -> {
                // Ignored unless the result is OK and carries data. A year1 of 0, the default when
                // the extra is absent, leaves the old bounds. Year 2018, month 3, day 5 gives
                // 20180305.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val year1 = data.getIntExtra("year1", 0)
                    val month1 = data.getIntExtra("month1", 0)
                    val day1 = data.getIntExtra("day1", 0)
                    val year2 = data.getIntExtra("year2", 0)
                    val month2 = data.getIntExtra("month2", 0)
                    val day2 = data.getIntExtra("day2", 0)
                    if (year1 != 0) {
                        mYearMonthDay1 = year1 * 10000 + month1 * 100 + day1
                        mYearMonthDay2 = year2 * 10000 + month2 * 100 + day2
                        updateList()
                    }
                }
            }
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Needs a PathFileName extra; with null data the !! throws a
                    // NullPointerException.
                    val pathFileName = data?.getStringExtra("PathFileName")!!
                    val write = StringBuilder()
                    for (item in mCheckList) {
                        var memo = item.memo.trim()
                        // An empty memo is stored as "nononocontent", so no field between
                        // separators is empty.
                        if (memo.isEmpty()) memo = "nononocontent"

                        // Each record is fourteen fields joined by "###" and ended by "@@@", e.g.
                        // "62.0###<time>###...###3@@@", with records placed one after another.
                        write.append(item.curWeight.trim()).append("###")
                                .append(item.curTime.trim()).append("###")
                                .append(item.realWeight.trim()).append("###")
                                .append(item.clothingWeight.trim()).append("###")
                                .append(memo).append("###")
                                .append(item.rWeight).append("###")
                                .append(item.year).append("###")
                                .append(item.month).append("###")
                                .append(item.day).append("###")
                                .append(item.year_month_day).append("###")
                                .append(item.day_week).append("###")
                                .append(item.day_year).append("###")
                                .append(item.week_year).append("###")
                                .append(item.week_month).append("@@@")
                    }

                    // The text is empty only when mCheckList is empty; the toast shows only when
                    // writeFile returns true.
                    if (write.isNotEmpty()) {
                        if (MainActivity.g_instance.m_kamUtil.writeFile(pathFileName, write.toString())) {
                            Toast.makeText(context, resources.getString(R.string.Do_Save), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }


    /**
     * Toggles the tapped row between the two icons, then redraws the whole list.
     */
    override fun onSaveLoadAdapterClick(itemView: View, position: Int) {
        if (mAdapter.m_List[position].icon == R.drawable.uncheck) {
            mAdapter.m_List[position].icon = R.drawable.check
        } else {
            mAdapter.m_List[position].icon = R.drawable.uncheck
        }
        mAdapter.notifyDataSetChanged()
    }


    // Fills the database with random sample weights for 2017..2019.
    private fun tempData() {
        for (year in 2017..2019) {
            for (month in 1..12) {
                for (day in 1..30) {
                    // Math.random() * 20 is floored to 0 to 19 and raised by 50, so the weight is
                    // a whole number from 50 to 69 that is stored as text such as "63.0".
                    val weight = (Math.floor(Math.random() * (70 - 50)) + 50).toString()
                    // A new Calendar is set to the loop date, and the time of day stays at the
                    // moment of the call.
                    val calendar = Calendar.getInstance()
                    calendar.set(year, month - 1, day)
                    // The pattern gives the AM/PM marker, the hour 0 to 11, the time, the date and
                    // the short weekday; for Korean the weekday suffix is appended.
                    var curTime = SimpleDateFormat("a KK:mm:ss, yyyy-MM-dd E", Locale.getDefault()).format(calendar.time)
                    if (Locale.getDefault().language == "ko") {
                        curTime += "요일"
                    }

                    var week_year = calendar[Calendar.WEEK_OF_YEAR]
                    // A late-December day that Calendar places in week 1 of the next year is
                    // stored as week 53, so it sorts after that year's other weeks.
                    if (month == 12 && week_year == 1) {
                        week_year = 53
                    }
                    val clothingWeight = MainActivity.g_instance.m_ClothingWeight
                    // The real weight is the scale weight minus the clothing weight, e.g. 63.0 -
                    // 1.5 = 61.5, stored as "61.5".
                    val realWeightF = weight.toFloat() - clothingWeight
                    // Locale.ROOT keeps the decimal separator a dot whatever the device language.
                    val realWeight = String.format(Locale.ROOT, "%.1f", realWeightF)
                    val year_month_day = year * 10000 + month * 100 + day

                    val weightItem = WeightItem()
                    weightItem.curWeight = weight
                    weightItem.curTime = curTime
                    weightItem.clothingWeight = clothingWeight.toString()
                    weightItem.realWeight = realWeight
                    weightItem.rWeight = realWeightF.toDouble()
                    weightItem.year = year
                    weightItem.month = month
                    weightItem.day = day
                    weightItem.day_week = calendar[Calendar.DAY_OF_WEEK]
                    weightItem.day_year = calendar[Calendar.DAY_OF_YEAR]
                    weightItem.week_year = week_year
                    weightItem.week_month = calendar[Calendar.WEEK_OF_MONTH]
                    weightItem.memo = ""
                    weightItem.year_month_day = year_month_day
                    MainActivity.g_instance.m_weightDBHelper.insertWeight(weightItem)
                }
            }
        }
        Toast.makeText(context, "aaa", Toast.LENGTH_SHORT).show()
    }
}
