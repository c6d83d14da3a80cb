/*
 * Shows a fragment that lists weight changes by week, month or year, with data read through
 * MainActivity.g_instance.m_weightDBHelper. onActivityCreated restores the chosen period and sort
 * order from the "Weight" preferences, wires the buttons and fills the year spinner. Picking a
 * year sets m_year and calls updateList, which highlights the active button and hands off to one
 * of three builders. Each builder turns cursor rows into StatisticItem rows, appends or prepends
 * them by sort order, and binds them to the shared RecyclerView. Button clicks change the period
 * or order and rebuild the list, and onDestroy saves the period and order.
 */
package com.garrato.weight.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrato.weight.R
import com.garrato.weight.db.StatisticAdapter
import com.garrato.weight.db.StatisticItem
import com.garrato.weight.main.MainActivity
import java.util.Calendar
import java.util.Locale

class StatisticFragment : Fragment(), View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Selected period: 0 is week, 1 is month, and any other value is year, since changeBtnColor
	 * and updateList both fall through to year in their else branches.
	 */
	var m_nStatisticChoice = 0
	/**
	 * Lets only the first onActivityCreated on this instance read preferences, so a recreated view
	 * keeps the in-memory choice and order instead of reloading saved ones.
	 */
	var m_bCreated = false
	/**
	 * The week list has its own row layout, while the month and year lists share
	 * m_adapterMonthYear.
	 */
	val m_adapterWeek = StatisticAdapter(R.layout.recycler_statistic_week)
	val m_adapterMonthYear = StatisticAdapter(R.layout.recycler_statistic_month_year)
	/**
	 * True appends each item, so periods ascend, and false inserts each at index 0, so the
	 * finished list is reversed.
	 */
	var m_bOrderUp = true
	/**
	 * Stays 0 until the spinner reports a selection, and every builder except updateYearList reads
	 * it.
	 */
	var m_year = 0
	val m_yearList = ArrayList<Int>()

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(
			R.layout.fragment_statistic,
			container, false
		)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		if (!m_bCreated) {
			m_bCreated = true

			val prefs = activity!!.getSharedPreferences("Weight", Context.MODE_PRIVATE)
			m_nStatisticChoice = prefs.getInt("m_nStatisticChoice", 0)
			m_bOrderUp = prefs.getBoolean("m_bOrderUp", true)
		}

		// The order button's label must match m_bOrderUp, which may have just been restored from
		// preferences.
		if (m_bOrderUp) {
			view!!.findViewById<Button>(R.id.statistic_btnOrder).text =
				getString(R.string.Up)
		} else {
			view!!.findViewById<Button>(R.id.statistic_btnOrder).text =
				getString(R.string.Down)
		}

		view!!.findViewById<Button>(R.id.statistic_btnWeek).setOnClickListener(this)
		view!!.findViewById<Button>(R.id.statistic_btnMonth).setOnClickListener(this)
		view!!.findViewById<Button>(R.id.statistic_btnYear).setOnClickListener(this)
		view!!.findViewById<Button>(R.id.statistic_btnOrder).setOnClickListener(this)

		// No list is built here: the first build comes from onItemSelected or a button click.
		initSpinner()
	}

	private fun initSpinner() {
		// Cleared first, since this runs on every onActivityCreated and would otherwise add the
		// years again.
		m_yearList.clear()
		val cursor = MainActivity.g_instance.m_weightDBHelper.selectYear()
		while (cursor.moveToNext()) {
			// Column 0 holds the year, and rows with a zero or negative year are left out of the
			// spinner.
			if (cursor.getInt(0) > 0) {
				m_yearList.add(cursor.getInt(0))
			}
		}

		cursor.close()
		val spinner = view!!.findViewById<Spinner>(R.id.statistic_spinner_year)
		// The adapter is backed by m_yearList itself, so a spinner position indexes straight into
		// that list in onItemSelected.
		spinner.adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, m_yearList)

		spinner.onItemSelectedListener = this
	}

	override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
		// Compares adapter identity so that only events from the year spinner change m_year.
		if (parent?.adapter == this.view!!.findViewById<Spinner>(R.id.statistic_spinner_year).adapter) {
			m_year = m_yearList[position]

			updateList()
		}
	}

	override fun onNothingSelected(parent: AdapterView<*>?) {
	}

	/**
	 * Resets all three buttons to white, then marks the current period in black.
	 */
	private fun changeBtnColor() {
		view!!.findViewById<Button>(R.id.statistic_btnWeek).setTextColor(Color.WHITE)
		view!!.findViewById<Button>(R.id.statistic_btnMonth).setTextColor(Color.WHITE)
		view!!.findViewById<Button>(R.id.statistic_btnYear).setTextColor(Color.WHITE)

		when (m_nStatisticChoice) {
			0 -> view!!.findViewById<Button>(R.id.statistic_btnWeek).setTextColor(Color.BLACK)
			1 -> view!!.findViewById<Button>(R.id.statistic_btnMonth).setTextColor(Color.BLACK)
			else -> view!!.findViewById<Button>(R.id.statistic_btnYear).setTextColor(Color.BLACK)
		}
	}

	fun updateList() {
		changeBtnColor()

		when (m_nStatisticChoice) {
			0 -> updateWeekList()
			1 -> updateMonthList()
			else -> updateYearList()
		}
	}

	private fun updateWeekList() {
		val list = ArrayList<StatisticItem>()

		// Queries each week number 1 to 53 of m_year separately and skips weeks that return no
		// rows.
		for (i in 1..53) {
			val cursor = MainActivity.g_instance.m_weightDBHelper.selectStatisticWeek(m_year, i)
			if (cursor.count < 1) {
				cursor.close()
				continue
			}

			val oneWeekItem = StatisticItem()
			var firstIndex = -1
			var lastIndex = -1
			while (cursor.moveToNext()) {
				// day_week 1 maps to slot 0, 7 to slot 6. After the loop, lastIndex holds the
				// last row's slot and firstIndex keeps the first row's slot.
				lastIndex = cursor.getInt(cursor.getColumnIndex("day_week")) - 1
				val month = cursor.getInt(cursor.getColumnIndex("month"))
				val day = cursor.getInt(cursor.getColumnIndex("day"))
				oneWeekItem.day[lastIndex] = String.format("%d/%d", month, day)

				oneWeekItem.curWeight[lastIndex] = cursor.getString(cursor.getColumnIndex("curWeight"))
				oneWeekItem.realWeight[lastIndex] = cursor.getString(cursor.getColumnIndex("realWeight"))

				if (firstIndex == -1) {
					firstIndex = lastIndex
				}
			}

			oneWeekItem.weekYear = i

			// The change is the last row's realWeight minus the first row's, e.g. slot 1 at "70.5"
			// and slot 5 at "69.8" give -0.7, shown as "-0.7" in blue. A week with one row gives 0
			// and shows green.
			var result = 0f
			if (lastIndex != -1) {
				result =
					oneWeekItem.realWeight[lastIndex].toFloat() - oneWeekItem.realWeight[firstIndex].toFloat()
			}

			oneWeekItem.result = String.format("%.1f", result)
			// Gains get an explicit "+" and red, losses keep the minus from the format and are
			// blue, and no change is green.
			if (result > 0) {
				oneWeekItem.resultColor = Color.RED
				oneWeekItem.result = "+" + oneWeekItem.result
			} else if (result < 0) {
				oneWeekItem.resultColor = Color.BLUE
			} else {
				oneWeekItem.resultColor = Color.GREEN
			}

			// Tags the item kind as 0 here, 1 for months and 2 for years, values the shared item
			// type carries to its adapter.
			oneWeekItem.sort = 0

			if (m_bOrderUp) {
				list.add(oneWeekItem)
			} else {
				list.add(0, oneWeekItem)
			}
			cursor.close()
		}

		m_adapterWeek.m_List = list

		val recyclerView = view!!.findViewById<RecyclerView>(R.id.statistic_recycler)
		recyclerView.adapter = m_adapterWeek
		// A new LinearLayoutManager is attached on every rebuild, together with the week adapter.
		recyclerView.layoutManager = LinearLayoutManager(activity)

		m_adapterWeek.notifyDataSetChanged()
	}

	/**
	 * Maps 1 to Sunday through 7 to Saturday, and any other value also gives Saturday.
	 */
	private fun getDayOfWeek(dayOfWeek: Int): String {
		return when (dayOfWeek) {
			1 -> resources.getString(R.string.Sun)
			2 -> resources.getString(R.string.Mon)
			3 -> resources.getString(R.string.Tue)
			4 -> resources.getString(R.string.Wed)
			5 -> resources.getString(R.string.Thu)
			6 -> resources.getString(R.string.Fri)
			else -> resources.getString(R.string.Sat)
		}
	}

	fun updateMonthList() {
		val list = ArrayList<StatisticItem>()

		// For a Korean locale, this suffix is appended after the weekday name in every date1 and
		// date2 string.
		var extra = ""
		if (Locale.getDefault().language == "ko") {
			extra += "요일"
		}

		// Each month needs both the selectStatisticMonth1 and selectStatisticMonth2 cursors
		// non-empty, and only the first row of each is read.
		for (i in 1..12) {
			val cursor1 = MainActivity.g_instance.m_weightDBHelper.selectStatisticMonth1(m_year, i)
			val cursor2 = MainActivity.g_instance.m_weightDBHelper.selectStatisticMonth2(m_year, i)
			if (cursor1.count < 1 || cursor2.count < 1) {
				cursor1.close()
				cursor2.close()
				continue
			}

			cursor1.moveToNext()
			cursor2.moveToNext()

			val oneMonthItem = StatisticItem()

			var year = cursor1.getInt(cursor1.getColumnIndex("year"))
			var month = cursor1.getInt(cursor1.getColumnIndex("month"))
			var day = cursor1.getInt(cursor1.getColumnIndex("day"))
			var dayWeek = cursor1.getInt(cursor1.getColumnIndex("day_week"))
			oneMonthItem.date1 = String.format("%d/%02d/%02d %s", year, month, day, getDayOfWeek(dayWeek)) + extra

			year = cursor2.getInt(cursor2.getColumnIndex("year"))
			month = cursor2.getInt(cursor2.getColumnIndex("month"))
			day = cursor2.getInt(cursor2.getColumnIndex("day"))
			dayWeek = cursor2.getInt(cursor2.getColumnIndex("day_week"))
			oneMonthItem.date2 = String.format("%d/%02d/%02d %s", year, month, day, getDayOfWeek(dayWeek)) + extra

			oneMonthItem.weight1 = cursor1.getFloat(cursor1.getColumnIndex("realWeight"))
			oneMonthItem.weight2 = cursor2.getFloat(cursor2.getColumnIndex("realWeight"))

			oneMonthItem.month = i
			oneMonthItem.sort = 1

			// weight2 minus weight1, e.g. 70.0 then 68.0 gives -2.0, formatted "-2.0" and colored
			// blue.
			var result = oneMonthItem.weight2 - oneMonthItem.weight1
			oneMonthItem.result = String.format("%.1f", result)
			if (result > 0) {
				oneMonthItem.resultColor = Color.RED
				oneMonthItem.result = "+" + oneMonthItem.result
			} else if (result < 0) {
				oneMonthItem.resultColor = Color.BLUE
			} else {
				oneMonthItem.resultColor = Color.GREEN
			}

			if (m_bOrderUp) {
				list.add(oneMonthItem)
			} else {
				list.add(0, oneMonthItem)
			}
			cursor1.close()
			cursor2.close()
		}

		m_adapterMonthYear.m_List = list

		val recyclerView = view!!.findViewById<RecyclerView>(R.id.statistic_recycler)
		recyclerView.adapter = m_adapterMonthYear
		recyclerView.layoutManager = LinearLayoutManager(activity)

		m_adapterMonthYear.notifyDataSetChanged()
	}

	fun updateYearList() {
		val list = ArrayList<StatisticItem>()

		var extra = ""
		val calendar = Calendar.getInstance()
		if (Locale.getDefault().language == "ko") {
			extra += "요일"
		}

		// Unlike the other builders, this one ignores m_year and covers every year from 2015 to
		// the current calendar year inclusive.
		val currentYear = calendar.get(Calendar.YEAR)

		for (i in 2015..currentYear) {
			val cursor1 = MainActivity.g_instance.m_weightDBHelper.selectStatisticYear1(i)
			val cursor2 = MainActivity.g_instance.m_weightDBHelper.selectStatisticYear2(i)
			if (cursor1.count < 1 || cursor2.count < 1) {
				cursor1.close()
				cursor2.close()
				continue
			}

			cursor1.moveToNext()
			cursor2.moveToNext()

			val oneYearItem = StatisticItem()

			var year = cursor1.getInt(cursor1.getColumnIndex("year"))
			var month = cursor1.getInt(cursor1.getColumnIndex("month"))
			var day = cursor1.getInt(cursor1.getColumnIndex("day"))
			var dayWeek = cursor1.getInt(cursor1.getColumnIndex("day_week"))
			oneYearItem.date1 = String.format("%d/%02d/%02d %s", year, month, day, getDayOfWeek(dayWeek)) + extra

			year = cursor2.getInt(cursor2.getColumnIndex("year"))
			month = cursor2.getInt(cursor2.getColumnIndex("month"))
			day = cursor2.getInt(cursor2.getColumnIndex("day"))
			dayWeek = cursor2.getInt(cursor2.getColumnIndex("day_week"))
			oneYearItem.date2 = String.format("%d/%02d/%02d %s", year, month, day, getDayOfWeek(dayWeek)) + extra

			oneYearItem.weight1 = cursor1.getFloat(cursor1.getColumnIndex("realWeight"))
			oneYearItem.weight2 = cursor2.getFloat(cursor2.getColumnIndex("realWeight"))

			// Stores the loop year, not the year read from either cursor.
			oneYearItem.year = i
			oneYearItem.sort = 2

			var result = oneYearItem.weight2 - oneYearItem.weight1
			oneYearItem.result = String.format("%.1f", result)
			if (result > 0) {
				oneYearItem.resultColor = Color.RED
				oneYearItem.result = "+" + oneYearItem.result
			} else if (result < 0) {
				oneYearItem.resultColor = Color.BLUE
			} else {
				oneYearItem.resultColor = Color.GREEN
			}

			if (m_bOrderUp) {
				list.add(oneYearItem)
			} else {
				list.add(0, oneYearItem)
			}
			cursor1.close()
			cursor2.close()
		}

		// Reuses the month adapter, replacing its month items with year items.
		m_adapterMonthYear.m_List = list

		val recyclerView = view!!.findViewById<RecyclerView>(R.id.statistic_recycler)
		recyclerView.adapter = m_adapterMonthYear
		recyclerView.layoutManager = LinearLayoutManager(activity)

		m_adapterMonthYear.notifyDataSetChanged()
	}

	override fun onDestroy() {
		// Saves the period and order under the same keys that onActivityCreated reads, before
		// super.onDestroy. apply writes them in the background.
		val prefs = activity!!.getSharedPreferences("Weight", Context.MODE_PRIVATE)
		val editor = prefs.edit()
		editor.putInt("m_nStatisticChoice", m_nStatisticChoice)
		editor.putBoolean("m_bOrderUp", m_bOrderUp)
		editor.apply()
		super.onDestroy()
	}

	/**
	 * Every handled click ends in updateList, so switching period or order rebuilds the list at
	 * once for the current m_year.
	 */
	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.statistic_btnWeek -> {
				m_nStatisticChoice = 0
			}

			R.id.statistic_btnMonth -> {
				m_nStatisticChoice = 1
			}

			R.id.statistic_btnYear -> {
				m_nStatisticChoice = 2
			}

			R.id.statistic_btnOrder-> {
				// Flipping the order only relabels the button; the reversed list comes from the
				// updateList call below.
				m_bOrderUp = !m_bOrderUp
				if (m_bOrderUp) {
					view!!.findViewById<Button>(R.id.statistic_btnOrder).text =
						getString(R.string.Up)
				} else {
					view!!.findViewById<Button>(R.id.statistic_btnOrder).text =
						getString(R.string.Down)
				}
			}
		}

		updateList()
	}

}
