/*
 * Shows one month of weight records as a grid, chosen with a year spinner and a month spinner.
 * Spinner selections are what set m_year and m_month and reload the grid: onItemSelected stores
 * the value and calls updateList, which asks the database helper for six week rows and hands them
 * to m_adapter. The Prev and Next buttons only move spinner selections, so they reach the data
 * through that same listener. Years come from the database, so the buttons cannot step into a year
 * the list lacks.
 */
package com.garrato.weight.fragment

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garrato.weight.R
import com.garrato.weight.db.CalendarAdapter
import com.garrato.weight.db.CalendarItem
import com.garrato.weight.main.MainActivity

import java.util.ArrayList
import java.util.Calendar

class CalendarFragment : Fragment(), View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Set on the first onActivityCreated, so the month list and starting month are built once; if
     * the view is recreated later, the month the user had is kept.
     */
    var m_bCreated = false
    /**
     * Month as 1 to 12, so its spinner position is always m_month - 1.
     */
    var m_month = 0
    /**
     * Stays 0 until the year spinner reports a selection.
     */
    var m_year = 0
    val m_adapter = CalendarAdapter()
    val m_yearList = ArrayList<Int>()
    val m_monthList = ArrayList<Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_calendar, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!m_bCreated) {
            m_bCreated = true
            m_monthList.clear()
            // Calendar.MONTH counts from 0, so adding 1 puts January at 1.
            m_month = Calendar.getInstance().get(Calendar.MONTH) + 1
            for (month in 1..12)
                m_monthList.add(month)
        }
        requireView().findViewById<Button>(R.id.calendar_btnPrev).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.calendar_btnNext).setOnClickListener(this)
        initSpinner()
    }

    private fun initSpinner() {
        // Unlike the month list, this is rebuilt on every call, so years added to the database
        // since the last view appear.
        m_yearList.clear()
        val cursor: Cursor = MainActivity.g_instance.m_weightDBHelper.selectYear()
        while (cursor.moveToNext()) {
            // Only positive years are kept.
            if(cursor.getInt(0) > 0)
                m_yearList.add(cursor.getInt(0))
        }
        cursor.close()
        // With no stored years, the list falls back to the current year, so the spinner is never
        // empty.
        if(m_yearList.size < 1)
            m_yearList.add(Calendar.getInstance().get(Calendar.YEAR))
        requireView().findViewById<Spinner>(R.id.calendar_spinner_year).adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, m_yearList)
        requireView().findViewById<Spinner>(R.id.calendar_spinner_month).adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, m_monthList)
        // The selection is set before the listeners are attached.
        requireView().findViewById<Spinner>(R.id.calendar_spinner_month).setSelection(m_month - 1)
        requireView().findViewById<Spinner>(R.id.calendar_spinner_year).onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.calendar_spinner_month).onItemSelectedListener = this
    }

    fun updateList() {
        val list = ArrayList<CalendarItem>()
        requireView().findViewById<TextView>(R.id.calendar_month_text).setText(m_month.toString())

        // Each pass fills one CalendarItem for one grid row. A row whose cursor is empty still
        // adds a blank item, so the list always has six entries.
        for(rowCnt in 1..6) {
            // 해당 날짜가 있는 범위만 가져온다
            val cursor = MainActivity.g_instance.m_weightDBHelper.selectCalendar(m_year, m_month, rowCnt)
            val item = CalendarItem()

            // 달력 배열에 1부터 맞춰서 넣어준다
            while(cursor.moveToNext()) {
                // day_week is shifted down by one to index the arrays: a value of 1 lands in slot
                // 0, and 7 in slot 6.
                val day_of_week = cursor.getInt(cursor.getColumnIndex("day_week")) - 1
                val month = cursor.getInt(cursor.getColumnIndex("month"))
                val day = cursor.getInt(cursor.getColumnIndex("day"))
                // For example, month 3 and day 9 show as "3/9".
                item.day[day_of_week] = String.format("%d/%d", month, day)
                item.weight[day_of_week] = cursor.getString(cursor.getColumnIndex("realWeight"))
            }
            list.add(item)
            cursor.close()
        }
        m_adapter.m_List = list
        // The adapter and layout manager are reassigned on every refresh.
        requireView().findViewById<RecyclerView>(R.id.calendar_recycler).adapter = m_adapter
        requireView().findViewById<RecyclerView>(R.id.calendar_recycler).layoutManager = LinearLayoutManager(activity)
        m_adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.calendar_btnPrev-> {
                // Going back from February or later only moves the month spinner; its listener
                // then stores the month and reloads.
                if(m_month > 1) {
                    m_month--
                    requireView().findViewById<Spinner>(R.id.calendar_spinner_month).setSelection(m_month - 1)
                }
                else if(m_month == 1) {
                    // From January, the year spinner moves to the previous year and the month
                    // spinner to December, but only if that year is in the list; otherwise nothing
                    // changes.
                    val yearPos = getSpinnerYearPos(m_year - 1)
                    if(yearPos != -1) {
                        requireView().findViewById<Spinner>(R.id.calendar_spinner_year).setSelection(yearPos)
                        requireView().findViewById<Spinner>(R.id.calendar_spinner_month).setSelection(12 - 1)
                    }
                }
            }
            R.id.calendar_btnNext-> {
                if(m_month < 12) {
                    m_month++
                    requireView().findViewById<Spinner>(R.id.calendar_spinner_month).setSelection(m_month - 1)
                }
                else if(m_month == 12) {
                    // Mirrors Prev from January: December moves forward to January of the next
                    // listed year, or stays put.
                    val yearPos = getSpinnerYearPos(m_year + 1)
                    if(yearPos != -1) {
                        requireView().findViewById<Spinner>(R.id.calendar_spinner_year).setSelection(yearPos)
                        requireView().findViewById<Spinner>(R.id.calendar_spinner_month).setSelection(0)
                    }
                }
            }
        }
    }

    /**
     * Linear search of m_yearList that returns -1 when the year is missing, which both button
     * handlers treat as a stop.
     */
    private fun getSpinnerYearPos(year: Int): Int {
        for(i in 0 until m_yearList.size) {
            if(year == m_yearList[i])
                return i
        }
        return -1
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Both spinners share this listener, so they are told apart by comparing adapter
        // references.
        if(parent?.adapter == requireView().findViewById<Spinner>(R.id.calendar_spinner_year).adapter)
        {
            m_year = m_yearList[position]
            updateList()
        }
        else if(parent?.adapter == requireView().findViewById<Spinner>(R.id.calendar_spinner_month).adapter) {
            m_month = m_monthList[position]
            updateList()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
