/*
 * Checks the Weight tab and the screens it starts. A stored weight gets today's date fields with
 * the clothing weight taken off, and a second weight on the same day needs confirming. Bad input
 * is refused, and delete all and exit work. Options are applied and kept, and a record can be
 * changed or deleted on its own screen, even in a locale that writes decimals with a comma. input
 * types into the tab's field and presses Input, and options fills in the options screen and
 * presses [button].
 */
package com.garrato.weight.fragment

import android.app.AlertDialog.BUTTON_NEGATIVE
import android.app.AlertDialog.BUTTON_POSITIVE
import android.content.Context
import android.widget.CheckBox
import android.widget.EditText
import com.garrato.weight.R
import com.garrato.weight.answer
import com.garrato.weight.click
import com.garrato.weight.dialogMessage
import com.garrato.weight.etcActivity.OptionActivity
import com.garrato.weight.etcActivity.WeightViewActivity
import com.garrato.weight.main.MainActivity
import com.garrato.weight.rows
import com.garrato.weight.runStarted
import com.garrato.weight.startMain
import com.garrato.weight.tab
import com.garrato.weight.tapRow
import com.garrato.weight.text
import com.garrato.weight.toast
import com.garrato.weight.v
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WeightFragmentTest {

    private fun MainActivity.input(weight: String) {
        v<EditText>(R.id.weight_editWeight).setText(weight)
        click(R.id.weight_btnInput)
    }

    /**
     * Runs the options screen through runStarted so its result reaches MainActivity; [button] is
     * OK unless Back is given.
     */
    private fun MainActivity.options(clothing: String, height: String, keepScreenOn: Boolean = false, button: Int = R.id.option_btnInput) =
        runStarted<OptionActivity>(this.also { click(R.id.weight_btnOption) }) {
            v<EditText>(R.id.option_editClothingWeight).setText(clothing)
            v<EditText>(R.id.option_editHeight).setText(height)
            v<CheckBox>(R.id.option_checkBoxScreen).isChecked = keepScreenOn
            click(button)
        }

    @Test
    fun inputStoresTheRealWeightWithTodaysDateAndAsksBeforeASecondOneThatDay() {
        val main = startMain().get()
        main.options("1.2", "")
        main.input("72.5")
        val now = Calendar.getInstance()
        val row = rows().single()
        assertEquals("72.5", row["curWeight"])
        // The real weight is the weight minus the clothing, to one decimal: 72.5 - 1.2 = 71.3.
        assertEquals("71.3", row["realWeight"])
        assertEquals("1.2", row["clothingWeight"])
        // For example, 2024-03-04 gives 20240304.
        val ymd = now[Calendar.YEAR] * 10000 + (now[Calendar.MONTH] + 1) * 100 + now[Calendar.DATE]
        assertEquals(listOf(now[Calendar.YEAR], now[Calendar.MONTH] + 1, now[Calendar.DATE], ymd, now[Calendar.DAY_OF_WEEK],
                now[Calendar.WEEK_OF_MONTH], now[Calendar.DAY_OF_YEAR]).map { it.toString() },
                listOf("year", "month", "day", "year_month_day", "day_week", "week_month", "day_year").map { row[it] })
        val week = now[Calendar.WEEK_OF_YEAR]
        // A late-December day that Calendar puts in week 1 is stored as week 53.
        assertEquals(if (now[Calendar.MONTH] == Calendar.DECEMBER && week == 1) "53" else "$week", row["week_year"])
        assertEquals("71.3", main.text(R.id.recycler_real_weight))

        main.input("73.0")
        assertTrue(dialogMessage().startsWith(main.getString(R.string.Same_weight_same_day)))
        answer(BUTTON_NEGATIVE)
        assertEquals(1, rows().size)
        // The field still holds 73.0, so Input asks again, and this time the answer is yes.
        main.click(R.id.weight_btnInput)
        answer(BUTTON_POSITIVE)
        assertEquals(listOf("73.0", "72.5"), rows().map { it["curWeight"] })
        // The newest row shows 73.0 - 1.2 = 71.8.
        assertEquals("71.8", main.text(R.id.recycler_real_weight))
    }

    @Test
    fun emptyFieldReusesTheLastWeightAndDotsAreRefused() {
        val controller = startMain()
        val main = controller.get()
        main.input("")
        assertEquals(main.getString(R.string.Please_enter_your_weight), toast())
        // A trailing or a leading dot is refused, just as an empty field is when there is no
        // record yet.
        for (wrong in listOf("70.", ".5")) {
            main.input(wrong)
            assertEquals(main.getString(R.string.WrongNumber), toast())
        }
        assertEquals(0, rows().size)
        main.input("70.4")
        // An empty field now reuses 70.4, and since it is the same day, it needs the confirm.
        main.input("")
        answer(BUTTON_POSITIVE)
        assertEquals(listOf("70.4", "70.4"), rows().map { it["curWeight"] })
        controller.pause().stop().destroy()
        val restarted = startMain().get()
        // The last weight comes back as the field's hint after a restart.
        assertEquals("70.4", restarted.v<EditText>(R.id.weight_editWeight).hint)
        restarted.tab(3) // the pager drops the Weight tab's view and makes it anew on the way back
        restarted.tab(0)
        assertEquals("70.4", restarted.v<EditText>(R.id.weight_editWeight).hint)
    }

    @Test
    fun deleteAllAfterItsConfirmAndExit() {
        val main = startMain().get()
        main.input("70.4")
        main.click(R.id.weight_btnDeleteAll)
        answer(BUTTON_NEGATIVE)
        assertEquals(1, rows().size)
        main.click(R.id.weight_btnDeleteAll)
        answer(BUTTON_POSITIVE)
        assertEquals(0, rows().size)
        assertEquals(0, main.rows(R.id.weight_recycler))
        // Exit finishes MainActivity.
        main.click(R.id.weight_btnExit)
        assertTrue(main.isFinishing)
    }

    @Test
    fun optionsAreAppliedAndKeptAndBackOrAWrongNumberChangesNothing() {
        val controller = startMain()
        val main = controller.get()
        main.options("0.5", "170", keepScreenOn = true)
        assertEquals(0.5f, main.m_ClothingWeight)
        assertEquals(170f, main.m_Height)
        assertTrue(main.m_KeepScreenOn)
        // A leading dot is refused with a toast, and Back then discards 2 and 180, so the earlier
        // values stay.
        main.options(".5", "180")
        assertEquals(main.getString(R.string.WrongNumber), toast())
        main.options("2", "180", button = R.id.option_btnBack)
        assertEquals(0.5f, main.m_ClothingWeight)
        assertEquals(170f, main.m_Height)
        controller.pause().stop().destroy()

        // The options are kept in the Weight preferences file, and the restarted activity reads
        // them again.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Weight", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("m_KeepScreenOn", false))
        val restarted = startMain().get()
        assertEquals(0.5f, restarted.m_ClothingWeight)
        assertEquals(170f, restarted.m_Height)
    }

    @Test
    @Config(qualifiers = "de-rDE") // a locale whose decimal separator is a comma
    fun aRecordIsModifiedOrDeletedOnItsOwnScreenInACommaLocaleToo() {
        val main = startMain().get()
        main.input("70.0")
        main.input("71.0")
        answer(BUTTON_POSITIVE)
        // Rows are newest first, so row 1 is the 70.0 record.
        runStarted<WeightViewActivity>(main.also { it.tapRow(R.id.weight_recycler, 1) }) {
            assertEquals("70.0", text(R.id.view_EditCurWeight))
            // An empty weight, a trailing dot and an empty clothing weight are each refused, and
            // the screen stays open; the comma locale still shows and accepts the dot.
            v<EditText>(R.id.view_EditCurWeight).setText("")
            click(R.id.view_btnModify)
            assertEquals(getString(R.string.NoContents), toast())
            v<EditText>(R.id.view_EditCurWeight).setText("69.")
            click(R.id.view_btnModify)
            assertEquals(getString(R.string.WrongNumber), toast())
            v<EditText>(R.id.view_EditCurWeight).setText("69.5")
            v<EditText>(R.id.view_EditClothingWeight).setText("")
            click(R.id.view_btnModify)
            assertEquals(getString(R.string.WrongNumber), toast())
            assertFalse(isFinishing)
            v<EditText>(R.id.view_EditClothingWeight).setText("1.0")
            v<EditText>(R.id.view_EditMemo).setText("after run")
            click(R.id.view_btnModify)
        }
        // The edited record keeps its place, now with 69.5 - 1.0 = 68.5.
        assertEquals(listOf("71.0" to "71.0", "69.5" to "68.5"), rows().map { it["curWeight"] to it["realWeight"] })
        assertEquals("after run", rows()[1]["memo"])
        assertEquals(2, main.rows(R.id.weight_recycler))

        // Deleting row 0, the 71.0 record, leaves only the edited one, and the list follows.
        runStarted<WeightViewActivity>(main.also { it.tapRow(R.id.weight_recycler, 0) }) { click(R.id.view_btnDel) }
        assertEquals(listOf("69.5"), rows().map { it["curWeight"] })
        assertEquals(1, main.rows(R.id.weight_recycler))
    }
}
