/*
 * Checks the file explorer that the Load tab starts: folders are listed before .weight files,
 * other files are hidden, folders can be entered and left, OK returns the chosen path, and the
 * next run opens in the folder used last.
 */
package com.garrato.weight.etcActivity

import com.garrato.weight.R
import com.garrato.weight.click
import com.garrato.weight.rowTexts
import com.garrato.weight.runStarted
import com.garrato.weight.startMain
import com.garrato.weight.tab
import com.garrato.weight.tapRow
import com.garrato.weight.text
import com.garrato.weight.v
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileExplorerActivityTest {

    private fun FileExplorerActivity.names() = rowTexts(R.id.file_recycler, R.id.recycler_file_name)

    @Test
    fun foldersComeFirstThenWeightFilesAndTheLastFolderIsRemembered() {
        val main = startMain().get()
        val root = main.getExternalFilesDir(null)!!
        for (folder in listOf("b-folder", "A-folder/inner")) File(root, folder).mkdirs()
        for (file in listOf("Zed.weight", "alpha.WEIGHT", "notes.txt", "A-folder/in.weight")) File(root, file).writeText("")
        main.tab(5)
        val explorer = runStarted<FileExplorerActivity>(main.also { it.click(R.id.load_btnLoad) }) {
            assertEquals(root.path, text(R.id.file_textPathName))
            // Folders come first, then weight files, each group sorted without regard to case; the
            // extension is also matched without case, and notes.txt is not listed.
            assertEquals(listOf("A-folder", "b-folder", "alpha.WEIGHT", "Zed.weight"), names())
            tapRow(R.id.file_recycler, 0)
            // Inside a subfolder, row 0 is the up entry, and tapping it returns to the root list.
            assertEquals(listOf("..[UP]", "inner", "in.weight"), names())
            tapRow(R.id.file_recycler, 0)
            assertEquals(listOf("A-folder", "b-folder", "alpha.WEIGHT", "Zed.weight"), names())
            tapRow(R.id.file_recycler, 0)
            // Back in A-folder, row 2 is in.weight.
            tapRow(R.id.file_recycler, 2)
            click(R.id.file_btnOk)
        }
        assertEquals(File(root, "A-folder/in.weight").path, shadowOf(explorer).resultIntent.getStringExtra("PathFileName"))

        val again = runStarted<FileExplorerActivity>(main.also { it.click(R.id.load_btnLoad) }) {
            assertEquals(listOf("..[UP]", "inner", "in.weight"), names())
            click(R.id.file_btnCancel)
        }
        // Cancel finishes without a result intent.
        assertNull(shadowOf(again).resultIntent)
    }
}
