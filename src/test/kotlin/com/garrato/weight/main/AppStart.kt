package com.garrato.weight.main

import android.graphics.Bitmap
import android.graphics.Canvas
import com.garrato.weight.R
import com.garrato.weight.startMain
import com.garrato.weight.v
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: MainActivity in Robolectric, the storage permission allowed; prints the tab
 * titles and saves the first screen as target/start.png. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val main = startMain().get()
        val tabs = main.v<TabLayout>(R.id.tabLayout)
        println("Tabs: " + (0 until tabs.tabCount).joinToString(", ") { tabs.getTabAt(it)!!.text.toString() })
        val screen = main.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start.png")
    }
}
