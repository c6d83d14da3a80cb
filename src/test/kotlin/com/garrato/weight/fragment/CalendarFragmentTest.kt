/*
 * Checks the Calendar tab: the year spinner lists the years that have records, each month shows
 * six week rows with a day's real weight under its weekday, and Prev and Next step across year
 * ends. weeks flattens the adapter's rows so a whole month can be compared at once. Records are
 * stored before startMain so the tab finds them when it is built.
 */
package com.garrato.weight.fragment

import android.widget.Spinner
import com.garrato.weight.R
import com.garrato.weight.click
import com.garrato.weight.idle
import com.garrato.weight.main.MainActivity
import com.garrato.weight.startMain
import com.garrato.weight.store
import com.garrato.weight.tab
import com.garrato.weight.text
import com.garrato.weight.v
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CalendarFragmentTest {

    /** The six week rows as "weekday index: m/d weight" cells. */
    private fun MainActivity.weeks() = m_calendarFragment.m_adapter.m_List.map { week ->
        (0..6).filter { week.day[it].isNotEmpty() }.joinToString(" ") { "$it:${week.day[it]} ${week.weight[it]}" }
    }

    /**
     * Lists every item a spinner offers.
     */
    private fun MainActivity.spinner(id: Int) = v<Spinner>(id).let { s -> (0 until s.count).map { s.getItemAtPosition(it) } }

    @Test
    fun monthsShowTheirWeightsUnderTheWeekdayAndPrevNextCrossYears() {
        store(2023, 12, 31, "65.0")
        store(2024, 1, 31, "64.0")
        store(2024, 2, 1, "64.5", clothing = "1.0")
        store(2024, 2, 14, "63.0")
        val main = startMain().get()
        main.tab(1)
        // Only years with records are offered, newest first.
        assertEquals(listOf(2024, 2023), main.spinner(R.id.calendar_spinner_year))
        main.v<Spinner>(R.id.calendar_spinner_month).setSelection(1)
        idle()
        // Position 1 is February. 2024-02-01 is a Thursday (index 4, with Sunday as 0) and shows
        // 64.5 - 1.0 = 63.5, and Wednesday 2/14 falls in the third row.
        assertEquals(listOf("4:2/1 63.5", "", "3:2/14 63.0", "", "", ""), main.weeks())
        // text reads the first view with the id, which is the first row's Thursday cell.
        assertEquals("2/1", main.text(R.id.recycler_calendar_day4))
        assertEquals("63.5", main.text(R.id.recycler_calendar_weight4))
        main.click(R.id.calendar_btnPrev)
        assertEquals(listOf("", "", "", "", "3:1/31 64.0", ""), main.weeks())
        main.click(R.id.calendar_btnPrev)
        assertEquals("12", main.text(R.id.calendar_month_text))
        // December 2023 starts on a Friday, so Sunday the 31st opens the sixth row.
        assertEquals(listOf("", "", "", "", "", "0:12/31 65.0"), main.weeks())
        main.click(R.id.calendar_btnNext)
        assertEquals("1", main.text(R.id.calendar_month_text))
        // Next from December also moves the year spinner on to 2024.
        assertEquals(2024, main.v<Spinner>(R.id.calendar_spinner_year).selectedItem)
        main.click(R.id.calendar_btnPrev)
        assertEquals("12", main.text(R.id.calendar_month_text))
        assertEquals(2023, main.v<Spinner>(R.id.calendar_spinner_year).selectedItem)
    }

    @Test
    fun withNoRecordsTheYearIsThisYearAndTheRowsAreEmpty() {
        val main = startMain().get()
        main.tab(1)
        // With no records, only the current year is offered.
        assertEquals(listOf(Calendar.getInstance()[Calendar.YEAR]), main.spinner(R.id.calendar_spinner_year))
        assertEquals(List(6) { "" }, main.weeks())
        main.click(R.id.calendar_btnNext)
        assertEquals(List(6) { "" }, main.weeks())
    }
}
