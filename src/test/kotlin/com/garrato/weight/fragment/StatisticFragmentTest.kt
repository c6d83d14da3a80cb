/*
 * Checks the Statistic tab's week, month and year lists: each period's first and last day, and the
 * change in real weight between them shown with a sign and a colour. A gain is red, a loss blue
 * and no change green. The chosen list and its order are kept across a restart. weeks, spans and
 * colours flatten the fragment's adapter lists so whole lists can be compared at once.
 */
package com.garrato.weight.fragment

import android.graphics.Color
import android.widget.TextView
import com.garrato.weight.R
import com.garrato.weight.click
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

@RunWith(RobolectricTestRunner::class)
class StatisticFragmentTest {

    private fun MainActivity.weeks() = m_statisticFragment.m_adapterWeek.m_List.map { w ->
        "${w.weekYear}: " + (0..6).filter { w.day[it].isNotEmpty() }.joinToString(" ") { "$it:${w.day[it]} ${w.curWeight[it]}/${w.realWeight[it]}" } + " = ${w.result}"
    }

    private fun MainActivity.spans() = m_statisticFragment.m_adapterMonthYear.m_List.map {
        "${if (it.sort == 1) it.month else it.year}: ${it.date1} ${it.weight1} ~ ${it.date2} ${it.weight2} = ${it.result}"
    }

    /**
     * Reads the week list while m_nStatisticChoice is 0, and the month or year list otherwise.
     */
    private fun MainActivity.colours() = (m_statisticFragment.m_adapterWeek.m_List.takeIf { m_statisticFragment.m_nStatisticChoice == 0 }
            ?: m_statisticFragment.m_adapterMonthYear.m_List).map { it.result to it.resultColor }

    @Test
    fun weekMonthAndYearShowTheChangeAndTheChoiceAndOrderAreKept() {
        store(2024, 3, 4, "71.4", clothing = "1.0")
        store(2024, 3, 6, "71.0")
        store(2024, 12, 31, "72.0")
        val controller = startMain()
        val main = controller.get()
        main.tab(2)
        // Week 10 runs from a real 70.4 on Monday to 71.0 on Wednesday, a change of +0.6.
        // 2024-12-31 is stored as week 53 because Calendar puts it in week 1, and a lone record
        // changes by 0.0.
        assertEquals(listOf("10: 1:3/4 71.4/70.4 3:3/6 71.0/71.0 = +0.6", "53: 2:12/31 72.0/72.0 = 0.0"), main.weeks())
        assertEquals("Week 10", main.text(R.id.recycler_statistic_txtWeekYear))
        assertEquals(Color.RED, main.v<TextView>(R.id.recycler_statistic_result_week).currentTextColor)
        main.click(R.id.statistic_btnMonth)
        assertEquals(listOf("3: 2024/03/04 Mon 70.4 ~ 2024/03/06 Wed 71.0 = +0.6", "12: 2024/12/31 Tue 72.0 ~ 2024/12/31 Tue 72.0 = 0.0"),
                main.spans())
        main.click(R.id.statistic_btnYear)
        // The year takes its first and last records: 72.0 - 70.4 = +1.6.
        assertEquals(listOf("2024: 2024/03/04 Mon 70.4 ~ 2024/12/31 Tue 72.0 = +1.6"), main.spans())
        main.click(R.id.statistic_btnMonth)
        main.click(R.id.statistic_btnOrder)
        assertEquals("Down", main.text(R.id.statistic_btnOrder))
        assertEquals(listOf("12", "3"), main.spans().map { it.substringBefore(":") })
        // The activity is fully destroyed, so the restarted one must bring back the choice and the
        // order by itself.
        controller.pause().stop().destroy()

        val restarted = startMain().get()
        restarted.tab(2)
        assertEquals("Down", restarted.text(R.id.statistic_btnOrder))
        assertEquals(listOf("12", "3"), restarted.spans().map { it.substringBefore(":") })
        restarted.click(R.id.statistic_btnOrder)
        assertEquals("Up", restarted.text(R.id.statistic_btnOrder))
        assertEquals(listOf("3", "12"), restarted.spans().map { it.substringBefore(":") })
    }

    @Test
    fun aGainIsRedWithAPlusALossBlueAndNoChangeGreen() {
        store(2024, 3, 4, "70.4")
        store(2024, 3, 6, "71.0")
        store(2024, 3, 11, "71.0")
        store(2024, 3, 15, "70.5")
        store(2024, 3, 18, "70.0")
        store(2024, 4, 1, "70.0")
        store(2024, 4, 2, "70.0")
        store(2024, 5, 1, "69.0")
        store(2024, 5, 2, "69.5")
        val main = startMain().get()
        main.tab(2)
        // Weeks: 70.4 to 71.0 is +0.6, 71.0 to 70.5 is -0.5, the lone 3/18 and the flat 4/1 to 4/2
        // both give 0.0, and 69.0 to 69.5 is +0.5.
        assertEquals(listOf("+0.6" to Color.RED, "-0.5" to Color.BLUE, "0.0" to Color.GREEN, "0.0" to Color.GREEN, "+0.5" to Color.RED),
                main.colours())
        main.click(R.id.statistic_btnMonth)
        // Months: March goes from 70.4 to 70.0, April stays flat, and May goes from 69.0 to 69.5.
        assertEquals(listOf("-0.4" to Color.BLUE, "0.0" to Color.GREEN, "+0.5" to Color.RED), main.colours())
    }
}
