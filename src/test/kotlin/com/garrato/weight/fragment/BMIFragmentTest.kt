/*
 * Checks the BMI tab: the prompt and height button when no height is set, the BMI and range limits
 * once a height comes back from the options screen, and the status and colour at the 18.5 and 25
 * boundaries.
 */
package com.garrato.weight.fragment

import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garrato.weight.R
import com.garrato.weight.click
import com.garrato.weight.etcActivity.OptionActivity
import com.garrato.weight.runStarted
import com.garrato.weight.startMain
import com.garrato.weight.tab
import com.garrato.weight.text
import com.garrato.weight.v
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BMIFragmentTest {

    @Test
    fun withoutAHeightItAsksAndTheHeightButtonLeadsToTheBMI() {
        val main = startMain().get()
        main.v<EditText>(R.id.weight_editWeight).setText("65")
        main.click(R.id.weight_btnInput)
        main.tab(3)
        assertEquals(main.getString(R.string.Please_enter_your_weight_and_height), main.text(R.id.bmi_txtResultStatus))
        assertEquals(View.VISIBLE, main.v<View>(R.id.bmi_btnHeight).visibility)
        runStarted<OptionActivity>(main.also { it.click(R.id.bmi_btnHeight) }) {
            v<EditText>(R.id.option_editHeight).setText("170")
            click(R.id.option_btnInput)
        }
        // A real weight of 65 over 1.70 m squared: 65 / 2.89 ≈ 22.49.
        assertEquals("22.49", main.text(R.id.bmi_txtBMI))
        assertEquals(main.getString(R.string.Normal_Weight), main.text(R.id.bmi_txtResultStatus))
        assertEquals(Color.GREEN, main.v<TextView>(R.id.bmi_txtResultStatus).currentTextColor)
        // The limits are BMI values times 2.89: 18.5 gives 53.47, 24.9 gives 71.96 and 25 gives
        // 72.25.
        assertEquals(listOf("53.47 or below", "53.47~71.96", "72.25 or more"),
                listOf(R.id.bmi_txtUnderweight, R.id.bmi_txtNormalWeight, R.id.bmi_txtOverweight).map { main.text(it) })
        assertEquals(View.GONE, main.v<View>(R.id.bmi_btnHeight).visibility)
    }

    @Test
    fun theStatusChangesAt18Point5And25() {
        val main = startMain().get()
        // A height of 100 makes the divisor 1, so each weight below is its own BMI.
        main.m_Height = 100f
        for ((weight, status, colour) in listOf(Triple(18.4f, R.string.Underweight, Color.BLUE), Triple(18.5f, R.string.Normal_Weight, Color.GREEN),
                Triple(24.9f, R.string.Normal_Weight, Color.GREEN), Triple(25f, R.string.Overweight, Color.RED))) {
            main.m_RealWeight = weight
            // Going to tab 0 and back makes the pager drop and rebuild the BMI page, which then
            // reads the new m_RealWeight.
            main.tab(0)
            main.tab(3)
            assertEquals(main.getString(status), main.text(R.id.bmi_txtStatus))
            assertEquals(colour, main.v<TextView>(R.id.bmi_txtResultStatus).currentTextColor)
        }
    }
}
