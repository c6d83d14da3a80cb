/*
 * Checks that WeightDBHelper upgrades database files left at older schema versions to version 8,
 * with exactly the columns a fresh database gets, and that their rows still reach the app's lists.
 * createdColumns records the fresh column set and then deletes the file. oldDatabase then writes a
 * hand-made older weight table at the same path with its version set, so the next helper open
 * upgrades from that version. The old file has to exist before startMain, because the rows are
 * checked as the started activity lists them.
 */
package com.garrato.weight.db

import android.database.sqlite.SQLiteDatabase
import android.widget.Spinner
import com.garrato.weight.R
import com.garrato.weight.idle
import com.garrato.weight.rowTexts
import com.garrato.weight.rows
import com.garrato.weight.startMain
import com.garrato.weight.tab
import com.garrato.weight.text
import com.garrato.weight.v
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WeightDBHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun columns(db: SQLiteDatabase) = db.rawQuery("PRAGMA table_info(weight)", null).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(1) else null }.toSet()
    }

    /** The columns onCreate makes; the database file is removed again. */
    private fun createdColumns() = WeightDBHelper(app).run { columns(readableDatabase).also { close(); app.deleteDatabase(WeightDBHelper.DB_NAME) } }

    /**
     * Builds an old weight table with user version [version]. [columns] is pasted after content,
     * so it must start with a comma, and each of [rows] is a whole values list in that column
     * order.
     */
    private fun oldDatabase(version: Int, columns: String, vararg rows: String) =
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(WeightDBHelper.DB_NAME).apply { parentFile!!.mkdirs() }, null).run {
            execSQL("create table weight (_id INTEGER PRIMARY KEY AUTOINCREMENT, curWeight TEXT, curTime TEXT, content TEXT$columns)")
            rows.forEach { execSQL("insert into weight values ($it)") }
            // Sets SQLite's user_version, the number SQLiteOpenHelper reads to decide which
            // version an upgrade starts from.
            this.version = version
            close()
        }

    @Test
    fun version1OpensAtVersion8WithEveryColumnAndOlderRowsShow() {
        // Taken first, since createdColumns deletes the database file that oldDatabase then
        // writes.
        val created = createdColumns()
        oldDatabase(1, "", "1, '70.0', 'then', null")
        WeightDBHelper(app).readableDatabase.run { assertEquals(8, version); assertEquals(created, columns(this)); close() }
        app.deleteDatabase(WeightDBHelper.DB_NAME)
        // The version 1 row kept through version 4, beside a dated version 4 row: columns added later are NULL.
        oldDatabase(4, ", realWeight TEXT, clothingWeight TEXT, rWeight REAL, year INTEGER, month INTEGER, day INTEGER, " +
                "day_week INTEGER, day_year INTEGER, week_year INTEGER, week_month INTEGER",
                "1, '70.0', 'then', null, null, null, null, null, null, null, null, null, null, null",
                "2, '75.0', 'AM 07:30:00, 2018-02-05 Mon', null, '74.0', '1.0', 74.0, 2018, 2, 5, 2, 36, 6, 2")
        val main = startMain().get()
        assertEquals(listOf("75.0", "70.0"), main.rowTexts(R.id.weight_recycler, R.id.recycler_weight))
        main.tab(4)
        // The version 1 row, whose date columns are NULL, is left off the Save tab's list.
        assertEquals(listOf("75.0"), main.rowTexts(R.id.save_recycler, R.id.recycler_save_load_txtLoadWeight))
    }

    @Test
    fun version7FillsYearMonthDayForDatedRowsAndItsRowsShow() {
        val created = createdColumns()
        oldDatabase(7, ", realWeight TEXT, clothingWeight TEXT, rWeight REAL, year INTEGER, month INTEGER, day INTEGER, " +
                "day_week INTEGER, day_year INTEGER, week_year INTEGER, week_month INTEGER, memo TEXT, year_month_day INTEGER",
                "1, '71.0', 'AM 07:30:00, 2024-03-04 Mon', null, '70.0', '1.0', 70.0, 2024, 3, 4, 2, 64, 10, 2, '', null",
                "2, '72.0', 'undated', null, '72.0', '0.0', 72.0, 2024, 3, 5, 0, 65, 10, 2, '', null",
                "3, '73.0', 'AM 07:30:00, 2015-06-01 Mon', null, '73.0', '0.0', 73.0, 2015, 6, 1, 2, 152, 23, 1, '', null")
        val main = startMain().get()
        assertEquals(8, main.m_weightDBHelper.readableDatabase.version)
        assertEquals(created, columns(main.m_weightDBHelper.readableDatabase))
        // rows() is newest first, so sorting by _id restores insertion order: only the 2024-03-04
        // row gets 20240304, while the undated row and the 2015 row keep NULL.
        assertEquals(listOf("20240304", null, null), rows().sortedBy { it["_id"] }.map { it["year_month_day"] })
        assertEquals("71.0", main.text(R.id.recycler_weight))
        main.tab(1)
        // Position 2 selects March, counting January as 0.
        main.v<Spinner>(R.id.calendar_spinner_month).setSelection(2)
        idle()
        // March 2024 starts on a Friday, so the second week row holds the 3rd to the 9th, and
        // Monday 3/4 sits at weekday index 1 with the real weight 71.0 - 1.0 = 70.0.
        val secondWeek = main.m_calendarFragment.m_adapter.m_List[1]
        assertEquals("3/4" to "70.0", secondWeek.day[1] to secondWeek.weight[1])
    }
}
