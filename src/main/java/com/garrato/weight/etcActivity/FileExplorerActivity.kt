/*
 * Lets the user browse device storage to pick a weight file to load, or a name to save under, and
 * returns the chosen full path to the caller. onCreate reads the mode from the intent, finds a
 * listable storage root, restores the last used directory from the "Weight" preferences and fills
 * the list. Tapping a row moves m_pathName up or down one level and rebuilds the list, or copies a
 * file name into the load label or the save field. OK returns the path as the "PathFileName" extra
 * with RESULT_OK and stores the directory for next time.
 */
package com.garrato.weight.etcActivity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrato.weight.R
import com.garrato.weight.db.FileExplorerAdapter
import com.garrato.weight.db.FileExplorerItem
import java.io.File
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

class FileExplorerActivity : AppCompatActivity(), FileExplorerAdapter.OnClickInterface {
    /**
     * Current directory; every path returned to the caller is built from it.
     */
    private var m_pathName = ""
    private var m_root = ""
    private var m_state = ""
    /**
     * Only files whose lowercased name ends with this suffix are listed or loaded, and saved names
     * typed without it get it appended.
     */
    var m_ext = ".weight"
    private var m_folderIcon = R.drawable.folder
    private var m_fileIcon = R.drawable.file
    /**
     * Built with this activity, which implements the adapter's click interface, so row taps come
     * back to onFileExplorerAdapterClick.
     */
    private val m_adapter = FileExplorerAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_explorer)

        val data = intent
        // The caller must pass "m_state", or this throws; only "LoadFragment" and "SaveFragment"
        // switch on a mode.
        m_state = data.getStringExtra("m_state")!!
        // The root must be known before initFileExplorer, which falls back to it when the saved
        // directory can't be listed.
        initRoot()

        initFileExplorer()
        updateList()
    }

    /**
     * A candidate is usable when File.list() returns non-null, so the first listable one wins; if
     * all three absolute paths also fail, m_root ends as the app-specific external files
     * directory.
     */
    private fun initRoot() {
        // Try fallback storage roots until one of them can be listed
        run {
            m_root = "sdcard"
            var res = File(m_root).list()
            var count = 0
            while (res == null && count < 3) {
                when (count) {
                    0 -> {
                        m_root = "/mnt/sdcard"
                        res = File(m_root).list()
                    }
                    1 -> {
                        m_root = "/storage/emulated/0"
                        res = File(m_root).list()
                    }
                    2 -> {
                        m_root = getExternalFilesDir(null)!!.absolutePath
                        res = File(m_root).list()
                    }
                    else -> return@run
                }
                count++
            }
        }
    }

    private fun initFileExplorer() {
        val sf = getSharedPreferences("Weight", Activity.MODE_PRIVATE)

        // Load mode shows the read-only file label, and save mode shows the editable name field
        // with a date-based default as its hint.
        when (m_state) {
            "LoadFragment" -> {
                val title = findViewById<TextView>(R.id.file_textTitle)
                title.text = getString(R.string.Load)
                val btn = findViewById<Button>(R.id.file_btnOk)
                btn.text = getString(R.string.Load)
                val txt = findViewById<TextView>(R.id.file_textLoadFile)
                txt.visibility = View.VISIBLE
            }
            "SaveFragment" -> {
                val title = findViewById<TextView>(R.id.file_textTitle)
                title.text = getString(R.string.Save)
                val btn = findViewById<Button>(R.id.file_btnOk)
                btn.text = getString(R.string.Save)
                val et = findViewById<EditText>(R.id.file_editSaveFile)
                et.visibility = View.VISIBLE
                et.hint = getFileName()
            }
        }

        // Uses the root on first run, and also when a stored directory can no longer be listed.
        m_pathName = sf.getString("m_pathName", m_root)!!
        val res = File(m_pathName).list()
        if (res == null){
            m_pathName = m_root
        }
    }

    /**
     * Directories come first, then matching files, with each group in case-insensitive name order;
     * other files are hidden.
     */
    private fun updateList() {
        val file = File(m_pathName)
        val list = file.list()

        val l = ArrayList<FileExplorerItem>()
        val pathName = findViewById<TextView>(R.id.file_textPathName)
        pathName.text = file.path

        if (list != null) {
            // File.path normalizes the string, so later comparisons with m_root and path joins use
            // the same form.
            m_pathName = file.path
            // The up entry is left out at the root, so navigation can't climb above it.
            if (m_pathName != m_root)
                l.add(FileExplorerItem(m_folderIcon, "..[UP]"))
            list.sortWith { o1, o2 -> String.CASE_INSENSITIVE_ORDER.compare(o1, o2) }
            list.forEach {
                if (it != null && File(m_pathName, it).isDirectory) {
                    l.add(FileExplorerItem(m_folderIcon, it))
                }
            }
            list.forEach {
                if (it != null && File(m_pathName, it).isFile) {
                    // Lowercasing lets "Data.WEIGHT" match the ".weight" suffix.
                    if (it.lowercase(Locale.getDefault()).endsWith(m_ext)) {
                        l.add(FileExplorerItem(m_fileIcon, it))
                    }
                }
            }
        } else {
            m_pathName = m_root
        }
        // The adapter draws rows from m_List, so the new list must be in place before the refresh
        // below.
        m_adapter.m_List = l

        val re = findViewById<RecyclerView>(R.id.file_recycler)
        re.adapter = m_adapter
        re.layoutManager = LinearLayoutManager(this)
        m_adapter.notifyDataSetChanged()
    }

    override fun onFileExplorerAdapterClick(itemView: View, position: Int) {
        val name = m_adapter.m_List[position].name
        if (name == "..[UP]") {
            // Cuts off the last path segment, so "/storage/emulated/0/Backup" becomes
            // "/storage/emulated/0".
            val pos = m_pathName.lastIndexOf("/")
            m_pathName = m_pathName.substring(0, pos)
            val txt = findViewById<TextView>(R.id.file_textPathName)
            txt.text = m_pathName
            updateList()
        } else {
            val name2 = "$m_pathName/$name"
            if (File(name2).isDirectory) {
                m_pathName = name2
                val pathName = findViewById<TextView>(R.id.file_textPathName)
                pathName.text = m_pathName
                updateList()
            } else {
                // Tapping a file only selects it; nothing is returned until OK is pressed.
                when (m_state) {
                    "LoadFragment" -> {
                        val txt = findViewById<TextView>(R.id.file_textLoadFile)
                        txt.text = name
                    }
                    "SaveFragment" -> {
                        val txt = findViewById<EditText>(R.id.file_editSaveFile)
                        txt.setText(name)
                    }
                }
            }
        }
    }

    /**
     * Only "Yes" overwrites, and "No" leaves the activity open.
     */
    private val mDialogclick = DialogInterface.OnClickListener { _, which -> if (which == DialogInterface.BUTTON_POSITIVE) fileSave() }

    private fun getFileName(): String {
        val calendar = GregorianCalendar()
        // Year minus 2000, then zero-padded month and day; the month is incremented because
        // Calendar months are zero-based, so index 2 prints as "03".
        val str = String.format("%d%02d%02d",calendar[Calendar.YEAR] - 2000,calendar[Calendar.MONTH] + 1,calendar[Calendar.DAY_OF_MONTH])
        return "Weight$str$m_ext"
    }

    /**
     * Completes the save field in place: an empty field gets the default name and "log" becomes
     * "log.weight", so fileSave later reads the finished name from the same field.
     */
    private fun getSaveFileName(): String {
        val txt = findViewById<EditText>(R.id.file_editSaveFile)
        if ("" == txt.text.toString()) {
            txt.setText(getFileName())
        } else if (!txt.text.toString().lowercase(Locale.getDefault()).endsWith(m_ext)) {
            txt.setText(txt.text.toString() + m_ext)
        }
        val pathName = findViewById<TextView>(R.id.file_textPathName)
        return pathName.text.toString() + "/" + txt.text.toString()
    }

    /**
     * When the file exists, the overwrite choice moves to the dialog, whose Yes button calls
     * fileSave, so false here only means the save is deferred.
     */
    private fun fileCheck(): Boolean {
        val file = File(getSaveFileName())
        if (file.exists()) {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.Save))
                .setMessage(file.name+ " " + getString(R.string.already_exists) + "\n" + getString(R.string.Do_you_change))
                .setPositiveButton(
                    this.resources.getString(R.string.Yes),
                    mDialogclick
                )
                .setNegativeButton(
                    this.resources.getString(R.string.No),
                    mDialogclick
                )
                .show()
            return false
        }
        return true
    }

    fun btnClick(view: View) {
        when (view.id) {
            R.id.file_btnCancel -> finish()
            R.id.file_btnOk -> {
                when (m_state) {
                    "LoadFragment" -> {
                        fileLoad()
                    }
                    "SaveFragment" -> {
                        if(fileCheck())
                            fileSave()
                    }
                }
            }
        }
    }

    private fun fileSave() {
        val data = Intent()
        // Joins the current directory with the name that getSaveFileName completed.
        data.putExtra("PathFileName", m_pathName + "/" + findViewById<EditText>(R.id.file_editSaveFile).text.toString())
        setResult(RESULT_OK, data)
        // Storing the directory makes the next open start where this one ended.
        savePreferences()
        this.finish()
    }

    private fun fileLoad() {
        val txt = findViewById<TextView>(R.id.file_textLoadFile)
        // Pressing OK without a selected matching file shows a toast and keeps the activity open.
        if (txt.text.isNotEmpty() && (txt.text.toString().lowercase(Locale.getDefault())).endsWith(m_ext)) {
            val data = Intent()
            data.putExtra("PathFileName", m_pathName + "/" + findViewById<TextView>(R.id.file_textLoadFile).text.toString())
            setResult(RESULT_OK, data)
            savePreferences()
            this.finish()
        } else {
            Toast.makeText(this, this.resources.getString(R.string.Please_choose_weight_file), Toast.LENGTH_SHORT).show()
        }
    }

    private fun savePreferences(){
        val editor = getSharedPreferences("Weight", Activity.MODE_PRIVATE).edit()
        editor.putString("m_pathName", m_pathName)
        editor.apply()
    }
}
