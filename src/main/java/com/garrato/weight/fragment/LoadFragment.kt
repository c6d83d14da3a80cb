/*
 * Lets the user pick a weight backup file through FileExplorerActivity, parses it into WeightItem
 * records shown in a checkable list, and writes the checked records into the weight database. The
 * load button starts the explorer with request code 0, and onActivityResult stores the returned
 * path and runs asyncLoadFile, which parses the file, counts dates already stored and hands the
 * list to mAdapter. Rows are checked one at a time or all at once, with mAllCheckCount tracking
 * them. After a confirmation dialog, asyncInput writes the checked rows, either overwriting or
 * skipping dates that already exist according to the radio group.
 */
package com.garrato.weight.fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrato.weight.R
import com.garrato.weight.db.SaveLoadAdapter
import com.garrato.weight.db.WeightItem
import com.garrato.weight.etcActivity.FileExplorerActivity
import com.garrato.weight.main.MainActivity
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader

class LoadFragment : Fragment(), View.OnClickListener, SaveLoadAdapter.OnClickInterface,
    RadioGroup.OnCheckedChangeListener {
    /**
     * Path returned by the explorer; it must be set before asyncLoadFile runs, because the
     * background read uses it.
     */
    var mPathName = ""
    private val mAdapter: SaveLoadAdapter = SaveLoadAdapter(this)
    /**
     * Number of parsed records whose year_month_day already has a row in the database; recomputed
     * at the end of each file load.
     */
    var m_SameDataCount = 0
    /**
     * Number of records from the last file that parsed completely.
     */
    var m_AllDataCount = 0
    /**
     * Number of rows currently showing the check icon; the select-all, row-click and updateList
     * paths keep it in step with the icons.
     */
    var mAllCheckCount = 0
    /**
     * Flipped by each press of the select-all button; its new value decides whether that press
     * checks or unchecks every row.
     */
    var mSelectAll = false
    /**
     * Read by asyncInput; stays false until the overwriting radio button is chosen.
     */
    var mOverwriting = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_load, container, false)
    }

    /**
     * Wires the three buttons and the radio group to this fragment, then clears the selection
     * state and redraws the counter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<Button>(R.id.load_btnSelectAll)
            .setOnClickListener(this)
        requireView().findViewById<Button>(R.id.load_btnWeightInput)
            .setOnClickListener(this)
        requireView().findViewById<Button>(R.id.load_btnLoad)
            .setOnClickListener(this)
        requireView().findViewById<RadioGroup>(R.id.load_radioGroup)
            .setOnCheckedChangeListener(this)
        mSelectAll = false
        mAllCheckCount = 0
        setCheckCount(0)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.load_btnSelectAll -> {
                // mAllCheckCount is assigned inside the loop, so with an empty list it keeps its
                // old value; with 5 rows, a first press checks all and sets it to 5.
                mSelectAll = !mSelectAll
                for (i in mAdapter.m_List.indices) {
                    if (mSelectAll) {
                        mAdapter.m_List[i].icon = R.drawable.check
                        mAllCheckCount = mAdapter.m_List.size
                    } else {
                        mAdapter.m_List[i].icon = R.drawable.uncheck
                        mAllCheckCount = 0
                    }
                    setCheckCount(0)
                }
                mAdapter.notifyDataSetChanged()
            }
            // Only the positive button does anything (see mDialogClick); the negative button just
            // closes the dialog.
            R.id.load_btnWeightInput ->
                AlertDialog.Builder(requireActivity())
                        .setTitle(getString(R.string.Save))
                        .setMessage(getString(R.string.Do_you_want_to_enter_your_weight))
                        .setPositiveButton(resources.getString(R.string.Yes), mDialogClick)
                        .setNegativeButton(resources.getString(R.string.No), mDialogClick)
                        .show()
            R.id.load_btnLoad -> {
                val intent = Intent(context, FileExplorerActivity::class.java)
                // Tells the explorer which screen opened it; the chosen file comes back through
                // onActivityResult under request code 0.
                intent.putExtra("m_state", "LoadFragment")
                startActivityForResult(intent, 0)
            }
        }
    }

    /**
     * Writes checked rows to the database on a background thread behind a non-cancelable dialog.
     * If a date already exists and mOverwriting is set, that date's rows are deleted before the
     * insert; otherwise the existing rows are left alone. The progress count rises for every
     * checked row, skipped ones included, so 3 checked rows with one skipped still count up to 3.
     */
    private fun asyncInput(){
        object :
            AsyncTask<Void?, Int?, Void?>() {
            val asyncDialog = Dialog(requireActivity())

            override fun onPreExecute() {
                asyncDialog.setContentView(R.layout.dialog_load)
                asyncDialog.setCancelable(false)
                asyncDialog.show()
            }

            override fun onPostExecute(result: Void?) {
                asyncDialog.dismiss()
            }

            override fun doInBackground(vararg params: Void?): Void? {
                var count = 0
                for (i in mAdapter.m_List.indices) {
                    // The icon is the only record of selection, so only rows showing the check
                    // icon are written.
                    if(mAdapter.m_List[i].icon != R.drawable.check)
                        continue

                    val cursor = MainActivity.g_instance.m_weightDBHelper.selectSameDate(mAdapter.m_List[i].year_month_day)
                    if (cursor.count > 0) {
                        if(mOverwriting) {
                            MainActivity.g_instance.m_weightDBHelper.deleteWeightYearMonthDay(mAdapter.m_List[i].year_month_day)
                            MainActivity.g_instance.m_weightDBHelper.insertWeight(mAdapter.m_List[i])
                        }
                    }else{
                        MainActivity.g_instance.m_weightDBHelper.insertWeight(mAdapter.m_List[i])
                    }

                    count++
                    publishProgress(count)
                    cursor.close()
                }
                return null
            }

            override fun onProgressUpdate(vararg values: Int?) {
                // Shows the progress as the first figure of the counter label.
                setCheckCount(values[0]!!)
            }
        }.execute()
    }

    /**
     * Reads and parses the chosen file off the main thread, then counts parsed dates that are
     * already stored, and finally shows the result in the list.
     */
    private fun asyncLoadFile() {
        object :
            AsyncTask<Void?, Int?, Void?>() {
            val asyncDialog = Dialog(requireActivity())
            // Filled in the background and handed to the adapter only in onPostExecute.
            val loadList = ArrayList<WeightItem>()

            override fun onPreExecute() {
                asyncDialog.setContentView(R.layout.dialog_load)
                asyncDialog.setCancelable(false)
                asyncDialog.show()
            }

            /**
             * Runs on the main thread, so the adapter, layout manager and new list are attached
             * here rather than in doInBackground.
             */
            override fun onPostExecute(result: Void?) {
                val textSameDate =
                    requireView().findViewById<TextView>(R.id.load_textSameDate)
                textSameDate.text =
                    "${getString(R.string.Weight_of_the_same_date)} : ${m_SameDataCount}"

                val recyclerView =
                    requireView().findViewById<RecyclerView>(R.id.load_recycler)
                recyclerView.adapter = mAdapter
                recyclerView.layoutManager =
                    LinearLayoutManager(activity)
                mAdapter.m_List = loadList
                mAdapter.notifyDataSetChanged()

                asyncDialog.dismiss()
            }

            override fun doInBackground(vararg params: Void?): Void? {
                // Reset so the total reflects only this file.
                m_AllDataCount = 0
                // A new list each time means loading a second file replaces the list instead of
                // appending to it.
                val readData = readWeightFile(mPathName)
                // readWeightFile returns an empty string when the file is empty or cannot be
                // opened, and then no records are produced.
                if (readData.isNotEmpty()) {
                    // Records are separated by "@@@", fields within a record by "###"
                    val split = readData.split("@@@")
                    for (i in split.indices) {
                        // Segments of 10 characters or fewer are ignored, such as an empty piece
                        // after a trailing "@@@".
                        if (split[i].length > 10) {
                            // A record with a missing or non-numeric field is skipped.
                            try {
                                // Fields are positional: 0 to 4 are kept as strings, 5 is parsed
                                // as a Double and 6 to 13 as Ints, so at least 14 fields are
                                // needed.
                                val split2 = split[i].split("###")

                                val weightItem =
                                    WeightItem()
                                weightItem.curWeight = split2[0]
                                weightItem.curTime = split2[1]
                                weightItem.realWeight = split2[2]
                                weightItem.clothingWeight = split2[3]
                                weightItem.memo = split2[4]
                                weightItem.rWeight = split2[5].toDouble()
                                weightItem.year = split2[6].toInt()
                                weightItem.month = split2[7].toInt()
                                weightItem.day = split2[8].toInt()
                                weightItem.year_month_day = split2[9].toInt()
                                weightItem.day_week = split2[10].toInt()
                                weightItem.day_year = split2[11].toInt()
                                weightItem.week_year = split2[12].toInt()
                                weightItem.week_month = split2[13].toInt()
                                // A memo equal to this marker is stored as an empty memo.
                                if (weightItem.memo == "nononocontent") weightItem.memo = ""
                                loadList.add(
                                    weightItem
                                )
                                // Incremented only after every field parsed, so failed records are
                                // not counted.
                                m_AllDataCount++
                                publishProgress(m_AllDataCount)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                // One query per parsed record; two records in the file for the same stored date
                // add 2.
                m_SameDataCount = 0
                for (item in loadList) {
                    val cursor = MainActivity.g_instance.m_weightDBHelper
                        .selectSameDate(item.year_month_day)
                    if (cursor.count > 0) m_SameDataCount++
                    cursor.close()
                }
                return null
            }

            override fun onProgressUpdate(vararg values: Int?) {
                // The value is ignored; the refresh just redraws the total as m_AllDataCount
                // grows.
                setCheckCount(0)
            }
        }.execute()
    }

    /**
     * Only the positive button starts asyncInput.
     */
    private var mDialogClick = DialogInterface.OnClickListener { di, i ->
        when (i) {
            DialogInterface.BUTTON_POSITIVE ->{
                asyncInput()
            }
        }
    }

    /**
     * Unchecks every row, resets mAllCheckCount to 0, rebinds the recycler and refreshes both
     * labels without reloading the file.
     */
    fun updateList() {
        mAllCheckCount = 0
        for (i in mAdapter.m_List.indices) {
           mAdapter.m_List[i].icon = R.drawable.uncheck
        }

        val textSameDate = requireView().findViewById<TextView>(R.id.load_textSameDate)
        textSameDate.text =
            "${getString(R.string.Weight_of_the_same_date)} : ${m_SameDataCount}"

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.load_recycler)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.notifyDataSetChanged()

        setCheckCount(0)
    }

    /**
     * Rebuilds the file text line by line with "\n" separators and drops the final one, so lines
     * "a" and "b" give "a\nb". Errors are printed, and whatever was read so far is returned, which
     * is "" if the file cannot be opened.
     */
    private fun readWeightFile(strFilePath: String): String{
        var result = ""
        try {
            val fis = FileInputStream(strFilePath)
            BufferedReader(InputStreamReader(fis, "UTF-8")).use { reader ->
                while (true) {
                    val output= reader.readLine() ?: break
                    result += output+"\n"
                }
            }
            if(result.isNotEmpty())
                result = result.substring(0, result.length-1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Expects the explorer to return the PathFileName extra with RESULT_OK; if it
                    // is missing, the !! throws.
                    mPathName = data?.getStringExtra("PathFileName")!!
                    asyncLoadFile()
                }
            }
        }
    }

    /**
     * The label shows progress, checked rows and total records; for example, 2 written out of 5
     * checked from 12 loaded shows "2/5/12". Progress is 0 whenever no write is running.
     */
    fun setCheckCount(count: Int) {
        requireView().findViewById<TextView>(R.id.load_textCount).text =
            getString(R.string.INPUT) + getString(R.string.Input_Check_All) + " : $count/$mAllCheckCount/$m_AllDataCount"
    }

    override fun onSaveLoadAdapterClick(itemView: View, position: Int) {
        // Toggles one row's icon and adjusts mAllCheckCount by one, then notifies the whole
        // adapter.
        if (mAdapter.m_List[position].icon == R.drawable.uncheck) {
            mAllCheckCount++
            mAdapter.m_List[position].icon = R.drawable.check
        } else {
            mAllCheckCount--
            mAdapter.m_List[position].icon = R.drawable.uncheck
        }
        setCheckCount(0)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Any other id leaves mOverwriting unchanged.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.load_radioOverwriting -> mOverwriting = true
            R.id.load_radioSkip -> mOverwriting = false
        }
    }
}
