package com.garrato.weight

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garrato.weight.db.WeightDBHelper
import com.garrato.weight.db.WeightItem
import com.garrato.weight.main.MainActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.util.concurrent.InlineExecutorService
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

// Drives the app as a user and the host do: taps, text, dialogs, and the results of started screens.

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Starts MainActivity; its permission request is answered Allow, or Deny when [allow] is false. */
fun startMain(allow: Boolean = true): ActivityController<MainActivity> {
    ShadowPausedAsyncTask.overrideExecutor(InlineExecutorService())
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val main = controller.get()
    val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    // Once allowed, the permission is held and MainActivity asks no more.
    val asked = shadowOf(main).lastRequestedPermission ?: return controller
    assertEquals(permission, asked.requestedPermissions.single())
    if (allow) shadowOf(main.application).grantPermissions(permission)
    val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    main.onRequestPermissionsResult(99, arrayOf(permission), intArrayOf(result))
    idle()
    return controller
}

/** Selects a tab and lets the pager's scroll run to its end as a device's frames do, which drops pages beyond the neighbours. */
fun MainActivity.tab(position: Int) {
    v<TabLayout>(R.id.tabLayout).getTabAt(position)!!.select()
    repeat(3) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        v<ViewPager>(R.id.viewPager).computeScroll()
    }
    idle()
}

fun <T : View> Activity.v(id: Int): T = findViewById(id)

fun Activity.text(id: Int) = v<TextView>(id).text.toString()

fun Activity.click(id: Int) {
    v<View>(id).performClick()
    idle()
}

/** Presses a button of the dialog on screen: [which] is AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
fun answer(which: Int) {
    (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
    idle()
}

/** Taps the row at [position] of the list [id]. */
fun Activity.tapRow(id: Int, position: Int) {
    v<RecyclerView>(id).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idle()
}

fun Activity.rows(id: Int) = v<RecyclerView>(id).adapter!!.itemCount

/** What the rows of the list [id] show in their view [textId]. */
fun Activity.rowTexts(id: Int, textId: Int) = v<RecyclerView>(id).let { list ->
    (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(textId).text.toString() }
}

/** The stored records, newest first, as the Weight tab lists them. */
fun rows(): List<Map<String, String?>> = MainActivity.g_instance.m_weightDBHelper.selectWeightAll().use { c ->
    generateSequence { if (c.moveToNext()) c.columnNames.associateWith { c.getString(c.getColumnIndex(it)) } else null }.toList()
}

/** Stores a record of [y]-[m]-[d] through the app's WeightDBHelper, with the date fields an Input on that day gives. */
fun store(y: Int, m: Int, d: Int, weight: String, clothing: String = "0.0", memo: String = "") {
    val day = Calendar.getInstance().apply { set(y, m - 1, d, 7, 30, 0) }
    val week = day[Calendar.WEEK_OF_YEAR].let { if (m == 12 && it == 1) 53 else it }
    val real = String.format(Locale.ROOT, "%.1f", weight.toFloat() - clothing.toFloat())
    WeightDBHelper(RuntimeEnvironment.getApplication()).insertWeight(WeightItem(-1, weight,
            SimpleDateFormat("a KK:mm:ss, yyyy-MM-dd E", Locale.getDefault()).format(day.time), real, clothing, memo,
            real.toDouble(), y, m, d, y * 10000 + m * 100 + d, day[Calendar.DAY_OF_WEEK], day[Calendar.DAY_OF_YEAR], week,
            day[Calendar.WEEK_OF_MONTH]))
}

fun dialogMessage() = shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).message.toString()

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** Runs the screen that [from] started last, lets [use] act on it, and hands its result back as the host does. */
inline fun <reified T : Activity> runStarted(from: Activity, use: T.() -> Unit): T {
    val started = shadowOf(from).nextStartedActivityForResult
    assertEquals(T::class.java.name, started.intent.component!!.className)
    val screen = Robolectric.buildActivity(T::class.java, started.intent).setup().get()
    screen.use()
    idle()
    if (screen.isFinishing && started.requestCode >= 0)
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    idle()
    return screen
}
