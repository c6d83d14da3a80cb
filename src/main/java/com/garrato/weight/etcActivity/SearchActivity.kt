/*
 * Lets the user pick a start and end date from spinners and returns them to the caller as six int
 * extras. onCreate builds the choices: years come from the rows of the shared database helper's
 * selectYear cursor, months run 1 to 12 and days 1 to 31. The incoming "year1" and "year2" extras
 * preselect matching years, while the start date defaults to January 1 and the end date to
 * December 31. Search returns RESULT_OK with the chosen values, and Cancel finishes without
 * setting a result.
 */
package com.garrato.weight.etcActivity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.garrato.weight.R
import com.garrato.weight.main.MainActivity
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : AppCompatActivity() {
    private var mYear1 = 0
    private  var mYear2 = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initSpinner()
    }

    private fun initSpinner() {
        val year: MutableList<Int> = ArrayList()
        val month: MutableList<Int> = ArrayList()
        val day: MutableList<Int> = ArrayList()
        var yearIdx = 0
        val intent: Intent = getIntent()
        val year1 = intent.getIntExtra("year1", 0)
        val year2 = intent.getIntExtra("year2", 0)
        val cursor = MainActivity.g_instance.m_weightDBHelper.selectYear()
        while (cursor.moveToNext()) {
            // Only years above zero become spinner items, so the year list can end up empty.
            if (cursor.getInt(0) > 0) {
                year.add(cursor.getInt(0))
            }
        }
        cursor.close()
        for (i in 1..12) month.add(i)
        for (i in 1..31) day.add(i)
        // Both year spinners share this one adapter, and so the same list of years.
        val yearAdapter = ArrayAdapter<Int>(this, android.R.layout.simple_list_item_1, year)
        val monthAdapter = ArrayAdapter<Int>(this, android.R.layout.simple_list_item_1, month)
        val dayAdapter = ArrayAdapter<Int>(this, android.R.layout.simple_list_item_1, day)
        search_spinner_year1.setAdapter(yearAdapter)
        search_spinner_month1.setAdapter(monthAdapter)
        search_spinner_day1.setAdapter(dayAdapter)
        search_spinner_month1.setSelection(0)
        search_spinner_day1.setSelection(0)
        search_spinner_year2.setAdapter(yearAdapter)
        search_spinner_month2.setAdapter(monthAdapter)
        search_spinner_day2.setAdapter(dayAdapter)
        // Items start at 1, so an item's position is its value minus one: index 11 is month 12 and
        // index 30 is day 31.
        search_spinner_month2.setSelection(11)
        search_spinner_day2.setSelection(30)
        // yearIdx follows each year's position in the list. A passed-in year that is not in the
        // list leaves that spinner at its default selection.
        for(y in year){
            if(year1 == y){
                search_spinner_year1.setSelection(yearIdx)
            }
            if(year2 == y) {
                search_spinner_year2.setSelection(yearIdx)
            }
            yearIdx++
        }

    }

    // Dispatches on the clicked view's id. Any id other than the two buttons does nothing.
    fun btnClick(view: View) {
        when (view.id) {
            R.id.search_btnSearch -> {
                val intent = Intent()
                // Every spinner item is an Int added above, so toString() followed by parseInt()
                // gives the same number back. With no years there is no item, and year 0 leaves
                // the caller's range as it was.
                intent.putExtra("year1", Integer.parseInt((search_spinner_year1.getSelectedItem() ?: 0).toString()))
                // The month and day lists are never empty, so their selected item is always an Int
                // here.
                intent.putExtra("month1", Integer.parseInt(search_spinner_month1.getSelectedItem().toString()))
                intent.putExtra("day1", Integer.parseInt(search_spinner_day1.getSelectedItem().toString()))
                intent.putExtra("year2", Integer.parseInt((search_spinner_year2.getSelectedItem() ?: 0).toString()))
                intent.putExtra("month2", Integer.parseInt(search_spinner_month2.getSelectedItem().toString()))
                intent.putExtra("day2", Integer.parseInt(search_spinner_day2.getSelectedItem().toString()))
                setResult(RESULT_OK, intent)
                finish()
            }
            // No setResult call here, so the caller receives Android's default canceled result.
            R.id.search_btnCancel -> finish()
        }
    }
}
