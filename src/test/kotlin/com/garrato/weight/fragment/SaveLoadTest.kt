/*
 * Checks the Save and Load tabs and the .weight file between them: which checked records are
 * written and in what order, the overwrite prompt, the date search, and an import that skips or
 * overwrites dates already stored. A file holds each record's fields joined by "###" and ended by
 * "@@@", as march4 and march6 show. Saving and loading pass through the file explorer, which
 * runStarted drives before handing its result back to MainActivity.
 */
package com.garrato.weight.fragment

import android.app.AlertDialog.BUTTON_NEGATIVE
import android.app.AlertDialog.BUTTON_POSITIVE
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import com.garrato.weight.R
import com.garrato.weight.answer
import com.garrato.weight.click
import com.garrato.weight.dialogMessage
import com.garrato.weight.etcActivity.FileExplorerActivity
import com.garrato.weight.etcActivity.SearchActivity
import com.garrato.weight.idle
import com.garrato.weight.main.MainActivity
import com.garrato.weight.rowTexts
import com.garrato.weight.rows
import com.garrato.weight.runStarted
import com.garrato.weight.startMain
import com.garrato.weight.store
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
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SaveLoadTest {

    /**
     * The fields in order are: weight, time text, real weight, clothing, memo, real weight as a
     * number, year, month, day, year_month_day, day of week, day of year, week of year and week of
     * month. An empty memo is written as nononocontent.
     */
    private val march4 = "71.4###AM 07:30:00, 2024-03-04 Mon###70.4###1.0###nononocontent###70.4###2024###3###4###20240304###2###64###10###2@@@"
    private val march6 = "71.0###AM 07:30:00, 2024-03-06 Wed###71.0###0.0###after run###71.0###2024###3###6###20240306###4###66###10###2@@@"

    private fun storeThree() {
        store(2024, 3, 4, "71.4", clothing = "1.0")
        store(2024, 3, 6, "71.0", memo = "after run")
        store(2025, 1, 2, "70.0")
    }

    /** Saves the checked rows of the Save tab as [name] in the explorer's first folder. */
    private fun MainActivity.save(name: String) = runStarted<FileExplorerActivity>(this.also { click(R.id.save_btnSave) }) {
        v<EditText>(R.id.file_editSaveFile).setText(name)
        click(R.id.file_btnOk)
    }

    /** Loads [name] from the explorer's first folder into the Load tab. */
    private fun MainActivity.load(name: String) = runStarted<FileExplorerActivity>(this.also { click(R.id.load_btnLoad) }) {
        click(R.id.file_btnOk)
        assertEquals(getString(R.string.Please_choose_weight_file), toast())
        assertFalse(isFinishing)
        tapRow(R.id.file_recycler, rowTexts(R.id.file_recycler, R.id.recycler_file_name).indexOf(name))
        click(R.id.file_btnOk)
    }

    private fun MainActivity.folder() = getExternalFilesDir(null)!!

    @Test
    fun saveWritesTheCheckedRecordsAndAsksBeforeOverwriting() {
        storeThree()
        val main = startMain().get()
        main.tab(4)
        // The range runs from the oldest to the newest stored date, with month and day written
        // without leading zeros.
        assertEquals(" : 2024-3-4 ~ 2025-1-2", main.text(R.id.save_textDateRange))
        main.click(R.id.save_btnSave)
        // Nothing is checked yet, so Save shows a toast.
        assertEquals(main.getString(R.string.Please_choose_one_or_more), toast())
        main.tapRow(R.id.save_recycler, 1)
        // The list is newest first, so rows 1 and 2 are 3/6 and 3/4.
        main.tapRow(R.id.save_recycler, 2)
        main.save("")
        assertEquals(main.getString(R.string.Do_Save), toast())
        // An empty name saves as Weight plus today's yyMMdd, with the records written newest
        // first.
        val default = File(main.folder(), "Weight" + SimpleDateFormat("yyMMdd").format(Date()) + ".weight")
        assertEquals(march6 + march4, default.readText())

        main.click(R.id.save_btnSelectAll)
        main.save("mine")
        // Text ending in @@@ splits into one more piece than there are records, the last one
        // empty.
        assertEquals(3, File(main.folder(), "mine.weight").readText().split("@@@").size - 1)
        main.click(R.id.save_btnSelectAll)
        main.tapRow(R.id.save_recycler, 2)
        val asked = main.save("mine.weight")
        assertEquals("mine.weight " + main.getString(R.string.already_exists) + "\n" + main.getString(R.string.Do_you_change), dialogMessage())
        // Declining keeps the explorer open and leaves the file as it was.
        answer(BUTTON_NEGATIVE)
        assertFalse(asked.isFinishing)
        assertEquals(3, File(main.folder(), "mine.weight").readText().split("@@@").size - 1)
        // OK asks again, and accepting finishes the explorer.
        asked.click(R.id.file_btnOk)
        answer(BUTTON_POSITIVE)
        idle()
        assertTrue(asked.isFinishing)
    }

    @Test
    fun searchLimitsTheSaveListToTheChosenDatesBothIncluded() {
        storeThree()
        store(2024, 3, 7, "70.8")
        val main = startMain().get()
        main.tab(4)
        runStarted<SearchActivity>(main.also { it.click(R.id.save_btnSearch) }) { click(R.id.search_btnCancel) }
        assertEquals(4, main.rows(R.id.save_recycler))
        runStarted<SearchActivity>(main.also { it.click(R.id.save_btnSearch) }) {
            val spinner = v<Spinner>(R.id.search_spinner_year1)
            assertEquals(listOf(2025, 2024), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
            // Year position 1 is 2024, month position 2 is March, and day positions 3 and 5 are
            // the 4th and the 6th. Both ends count, so 3/4 and 3/6 stay while 3/7 and the 2025
            // record drop out.
            for ((id, position) in listOf(R.id.search_spinner_year1 to 1, R.id.search_spinner_month1 to 2, R.id.search_spinner_day1 to 3,
                    R.id.search_spinner_year2 to 1, R.id.search_spinner_month2 to 2, R.id.search_spinner_day2 to 5))
                v<Spinner>(id).setSelection(position)
            click(R.id.search_btnSearch)
        }
        assertEquals(" : 2024-3-4 ~ 2024-3-6", main.text(R.id.save_textDateRange))
        assertEquals(2, main.rows(R.id.save_recycler))
    }

    @Test
    fun loadListsTheFileAndImportsTheCheckedRowsSkippingOrOverwritingSameDates() {
        store(2024, 3, 4, "80.0")
        val main = startMain().get()
        // Three records: the 3/5 one has only three fields and is not listed, and 3/4 matches the
        // stored 80.0 record.
        File(main.folder(), "two.weight").writeText(march4 + "71.0###AM 07:30:00, 2024-03-05 Tue###71.0@@@" + march6)
        main.tab(5)
        main.load("two.weight")
        assertEquals(main.getString(R.string.Weight_of_the_same_date) + " : 1", main.text(R.id.load_textSameDate))
        assertEquals(2, main.rows(R.id.load_recycler))
        main.click(R.id.load_btnSelectAll)
        main.click(R.id.load_btnWeightInput)
        answer(BUTTON_NEGATIVE)
        assertEquals(1, rows().size)
        main.click(R.id.load_btnWeightInput)
        // Skipping is the default, so 3/4 keeps 80.0 and only 3/6 is added with its memo; rows()
        // lists them newest first.
        answer(BUTTON_POSITIVE)
        assertEquals(listOf("71.0" to "after run", "80.0" to ""), rows().map { it["curWeight"] to it["memo"] })
        assertTrue(main.text(R.id.load_textCount).endsWith(" : 2/2/2"))

        main.v<RadioButton>(R.id.load_radioOverwriting).performClick()
        main.tapRow(R.id.load_recycler, 1) // unchecks 3/6, leaving 3/4
        main.click(R.id.load_btnWeightInput)
        answer(BUTTON_POSITIVE)
        assertTrue(main.text(R.id.load_textCount).endsWith(" : 1/1/2"))
        // Overwriting replaced 3/4's 80.0 with 71.4 and did not add the unchecked 3/6 again.
        assertEquals(listOf("71.0", "71.4"), rows().map { it["curWeight"] })
    }

    @Test
    fun recordsSavedDeletedAndLoadedComeBackTheSame() {
        storeThree()
        val main = startMain().get()
        // _id is left out, since reloaded rows can get new ids.
        val before = rows().map { it - "_id" }
        main.tab(4)
        main.click(R.id.save_btnSelectAll)
        main.save("all")
        main.tab(0)
        main.click(R.id.weight_btnDeleteAll)
        answer(BUTTON_POSITIVE)
        main.tab(5)
        main.load("all.weight")
        main.click(R.id.load_btnSelectAll)
        main.click(R.id.load_btnWeightInput)
        answer(BUTTON_POSITIVE)
        assertEquals(before, rows().map { it - "_id" })
    }
}
