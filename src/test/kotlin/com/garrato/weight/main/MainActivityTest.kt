/*
 * Robolectric tests that drive MainActivity through the controller startMain returns, to check its
 * six tab titles, back navigation, recreation, a refused start and its settings. State shared
 * between test and activity is the "Weight" SharedPreferences file. Values are committed there
 * before startMain so the activity reads them when it is created. The tests then step the
 * controller through pause, stop and destroy, so that anything written on the way out can be read
 * back.
 */
package com.garrato.weight.main

import android.content.Context
import android.view.WindowManager
import com.garrato.weight.R
import com.garrato.weight.rows
import com.garrato.weight.startMain
import com.garrato.weight.store
import com.garrato.weight.tab
import com.garrato.weight.toast
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.garrato.weight.v
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun allowedShowsSixTabsAndBackReturnsToTheFirst() {
        val controller = startMain()
        val main = controller.get()
        val tabs = main.v<TabLayout>(R.id.tabLayout)
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        assertEquals(listOf("Weight", "Calendar", "Statistic", "BMI", "Save", "Load"), titles)
        main.tab(3)
        // The qualifier has to be set before configurationChange so the new configuration is
        // landscape; the later assert checks that page 3 is still selected after the change.
        RuntimeEnvironment.setQualifiers("+land") // the phone is turned
        controller.configurationChange()
        assertEquals(3, main.v<ViewPager>(R.id.viewPager).currentItem)
        // The first back press on page 3 goes to page 0 without finishing; only a second press on
        // page 0 finishes the activity.
        main.onBackPressed()
        assertEquals(0, main.v<ViewPager>(R.id.viewPager).currentItem)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aRecreatedActivityMakesItsTabsAnew() {
        // The record is stored before the activity starts. A count of one row on the new
        // activity's Save tab (index 4 in the title order above) shows the recreated tabs load it
        // again.
        store(2024, 3, 4, "71.4")
        val controller = startMain()
        controller.get().tab(4)
        controller.recreate() // as when the system ends the app in the background
        val main = controller.get()
        main.tab(4)
        assertEquals(1, main.rows(R.id.save_recycler))
    }

    @Test
    fun refusedToastsAndFinishesAndLeavesTheSavedSettings() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Weight", Context.MODE_PRIVATE)
        // commit writes synchronously, so the values exist before the activity starts.
        prefs.edit().putFloat("m_Height", 170f).putString("m_LastCurHeight", "66.2").commit()
        val controller = startMain(allow = false)
        val main = controller.get()
        assertEquals(main.getString(R.string.Press_allow), toast())
        assertTrue(main.isFinishing)
        // Running to destroy gives the activity its chance to write settings; the unchanged values
        // show the refused start does not overwrite them.
        controller.pause().stop().destroy()
        assertEquals(170f, prefs.getFloat("m_Height", 0f))
        assertEquals("66.2", prefs.getString("m_LastCurHeight", null))
    }

    @Test
    fun settingsComeBackAndAreSavedOnDestroy() {
        val context = RuntimeEnvironment.getApplication()
        context.getSharedPreferences("Weight", Context.MODE_PRIVATE).edit()
            .putFloat("m_Height", 170f).putFloat("m_ClothingWeight", 1.2f).putFloat("m_RealWeight", 65f)
            .putString("m_LastCurHeight", "66.2").putBoolean("m_KeepScreenOn", true).commit()
        val controller = startMain()
        val main = controller.get()
        assertEquals(170f, main.m_Height)
        assertEquals(1.2f, main.m_ClothingWeight)
        // The stored m_LastCurHeight key comes back in the m_LastCurWeight field.
        assertEquals("66.2", main.m_LastCurWeight)
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        main.m_Height = 180f
        main.m_KeepScreenOn = false
        // Destroy is what writes the changed fields back, so the prefs are read only after it.
        controller.pause().stop().destroy()
        val prefs = context.getSharedPreferences("Weight", Context.MODE_PRIVATE)
        assertEquals(180f, prefs.getFloat("m_Height", 0f))
        assertFalse(prefs.getBoolean("m_KeepScreenOn", true))
    }
}
