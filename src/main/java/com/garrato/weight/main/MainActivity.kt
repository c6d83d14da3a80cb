/*
 * Hosts the app's six tabs (weight, calendar, statistic, BMI, save and load) in a ViewPager, and
 * starts them only once external storage write permission is granted. onCreate records the shared
 * instance and checks the permission. startProcess then runs, either at once or from
 * onRequestPermissionsResult, and builds the pager, restores settings from the "Weight"
 * preferences, applies keep-screen-on and loads a banner ad. Selecting a tab makes its fragment
 * reload its data. onDestroy writes the settings back and closes the database helper and the ad.
 */
package com.garrato.weight.main

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.garrato.weight.R
import com.garrato.weight.db.WeightDBHelper
import com.garrato.weight.fragment.BMIFragment
import com.garrato.weight.fragment.CalendarFragment
import com.garrato.weight.fragment.LoadFragment
import com.garrato.weight.fragment.SaveFragment
import com.garrato.weight.fragment.StatisticFragment
import com.garrato.weight.fragment.ViewPagerAdapter
import com.garrato.weight.fragment.WeightFragment
import com.garrato.weight.util.KamUtil
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    // Holds exactly one permission, so checkPermission's test of index 0 covers the whole array,
    // while the request passes all of it.
    private val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    // Starts at zero and is overwritten in startProcess, where zero is also the default when
    // nothing was stored.
    var m_Height = 0.0f
    var m_ClothingWeight = 0.0f
    var m_RealWeight = 0.0f
    var m_KeepScreenOn = false

    // Shared instance of the running activity.
    companion object {
        /**
         * Assigned in onCreate before the permission check runs, so reading it before onCreate
         * throws UninitializedPropertyAccessException.
         */
        lateinit var g_instance: MainActivity
    }

    // Created with the activity itself as context and closed in onDestroy.
    val m_weightDBHelper = WeightDBHelper(this)
    // Each tab fragment is made once per activity, and the pager shows these same objects, which
    // is what lets onPageSelected call them directly.
    val m_weightFragment = WeightFragment()
    val m_calendarFragment = CalendarFragment()
    val m_statisticFragment = StatisticFragment()
    val m_BMIFragment = BMIFragment()
    val m_saveFragment = SaveFragment()
    val m_loadFragment = LoadFragment()
    val m_kamUtil = KamUtil()
    // Starts as "first", the same default startProcess uses when the preference is absent.
    var m_LastCurWeight = "first"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Tabs kept from a saved state would stand in for the m_ fragments that onPageSelected
        // updates, so a recreated activity makes its tabs anew.
        super.onCreate(null)
        setContentView(R.layout.activity_main)
        g_instance = this

        checkPermission()
    }

    private fun startProcess() {
        // With this behavior only the visible tab is resumed. The order of the addFragment calls
        // gives the positions 0 to 5 that onPageSelected switches on, so reordering the tabs means
        // changing both.
        val viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        viewPagerAdapter.addFragment(m_weightFragment, getString(R.string.Weight))
        viewPagerAdapter.addFragment(m_calendarFragment, getString(R.string.Calendar))
        viewPagerAdapter.addFragment(m_statisticFragment, getString(R.string.Statistic))
        viewPagerAdapter.addFragment(m_BMIFragment, getString(R.string.BMI))
        viewPagerAdapter.addFragment(m_saveFragment, getString(R.string.Save))
        viewPagerAdapter.addFragment(m_loadFragment, getString(R.string.Load))

        viewPager.adapter = viewPagerAdapter

        viewPager.addOnPageChangeListener(mOnPageChangeListener)
        tabLayout.setupWithViewPager(viewPager)

        // Restore parameters.
        val sharedPref = getSharedPreferences("Weight", Context.MODE_PRIVATE)
        m_Height = sharedPref.getFloat("m_Height", 0.0f)
        m_ClothingWeight = sharedPref.getFloat("m_ClothingWeight", 0.0f)
        m_RealWeight = sharedPref.getFloat("m_RealWeight", 0.0f)
        // Read from the key "m_LastCurHeight", which onDestroy also writes; renaming the key in
        // only one place would lose the saved value.
        m_LastCurWeight = sharedPref.getString("m_LastCurHeight", "first").toString()
        m_KeepScreenOn = sharedPref.getBoolean("m_KeepScreenOn", false)

        // The flag is only ever added here and is not cleared anywhere in this class.
        if (m_KeepScreenOn) {
            // To stay screen on.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // Register test device IDs for ads.
        val testDeviceIds = listOf(
                "0A447E7702DD20D9EA2B4248A229392C",
                "8C93170634119E04020DADE7FC52775C",
                "4828B5DF0D8B8A533FDAADAE0B487779",
                "F305521DBA4663B9BFB58B5772480DDD"
        )
        // The test-device configuration is set before loadAd below, so it applies to that first ad
        // request.
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.initialize(this) {}
        MobileAds.setRequestConfiguration(configuration)

        // Init for AD.
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun checkPermission() {
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            // Permission are not granted.
            ActivityCompat.requestPermissions(this, permissions, 99)
        }
        else {
            // Permissions are granted.
            startProcess()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // 99 is the request code passed in checkPermission; results for any other code are
        // ignored.
        if (requestCode == 99) {
            var isOk = true
            // A single denied entry makes isOk false and ends the scan.
            for (r in grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    isOk = false
                    break
                }
            }
            if (isOk) {
                startProcess()
            }
            else {
                Toast.makeText(this, getString(R.string.Press_allow), Toast.LENGTH_LONG).show()
                // Without the permission the tabs are never built, so the activity shows the
                // message and closes.
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // For example, on the BMI tab (position 3) the first back press returns to the Weight tab,
        // and the second closes the activity.
        if (viewPager.currentItem == 0) {
            finish()
        }
        else {
            viewPager.setCurrentItem(0)
        }
    }

    override fun onDestroy() {
        // Save parameters.
        val sharedPref = getSharedPreferences("Weight", Context.MODE_PRIVATE)
        // Only startProcess, which also sets the pager's adapter, loads them; before that there is
        // nothing to save.
        if (viewPager.adapter != null) sharedPref.edit().run {
            putFloat("m_Height", m_Height)
            putFloat("m_RealWeight", m_RealWeight)
            putString("m_LastCurHeight", m_LastCurWeight)
            putBoolean("m_KeepScreenOn", m_KeepScreenOn)
            apply()
        }

        m_weightDBHelper.close()

        // Close AD.
        adView.destroy()
        super.onDestroy()
    }

    public override fun onPause() {
        // The ad is paused before the superclass call here, resumed after it in onResume, and
        // destroyed before super.onDestroy.
        adView.pause()
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        adView.resume()
    }

    private val mOnPageChangeListener = object: ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {
        }

        // Whenever a tab becomes selected, its fragment reloads its data; the BMI tab calls
        // initBMIData instead of updateList.
        override fun onPageSelected(position: Int) {
            when (position) {
                0 -> {
                    m_weightFragment.updateList()
                }
                1 -> {
                    m_calendarFragment.updateList()
                }
                2 -> {
                    m_statisticFragment.updateList()
                }
                3 -> {
                    m_BMIFragment.initBMIData()
                }
                4 -> {
                    m_saveFragment.updateList()
                }
                5 -> {
                    m_loadFragment.updateList()
                }
            }
        }
    }
}
