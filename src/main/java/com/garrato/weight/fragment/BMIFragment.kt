/*
 * Shows a body mass index worked out from MainActivity.g_instance's m_RealWeight and m_Height (in
 * centimetres), with the weight ranges that count as under, normal and over weight at that height.
 * initBMIData fills the views and needs this fragment's view to exist. In this file it runs only
 * from onActivityResult. When either value is zero it clears the figures and shows a button that
 * opens OptionActivity with request code 0. When that activity returns RESULT_OK, initBMIData runs
 * again and reads the shared values anew.
 */
package com.garrato.weight.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.garrato.weight.R
import com.garrato.weight.etcActivity.OptionActivity
import com.garrato.weight.main.MainActivity

class BMIFragment : Fragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bmi, container, false)
    }

    /**
     * The click listener is attached here because requireView() needs the view that onCreateView
     * has already inflated.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val button = requireView().findViewById<Button>(R.id.bmi_btnHeight)
        button.setOnClickListener(this)
    }

    /**
     * requireView() throws IllegalStateException if this runs before the view exists or after it
     * is destroyed.
     */
    fun initBMIData() {
        // Both values must be nonzero, so the division below never divides by a zero height.
        if (MainActivity.g_instance.m_RealWeight != 0f && MainActivity.g_instance.m_Height != 0f) {
            val button = requireView().findViewById<Button>(R.id.bmi_btnHeight)
            button.visibility = View.GONE
            val weight = MainActivity.g_instance.m_RealWeight
            // Converts centimetres to metres, for example 170 to 1.7.
            val heightMeter = MainActivity.g_instance.m_Height / 100f

            //BMI = 몸무게 (kg) / 신장(m) 제곱
            val heightSquared = heightMeter * heightMeter
            // For example, 65 kg at 1.7 m: 65 / 2.89 gives about 22.49.
            val resultBMI = weight / heightSquared
            val sbmi = String.format("%.2f", resultBMI)
            // These are weight limits, not BMI values: kg = BMI × height². At 1.7 m that gives
            // about 53.47, 71.96 and 72.25 kg, printed with two decimals in the default locale.
            val sub = String.format("%.2f", (heightSquared * 18.5))
            val normal = String.format("%.2f~%.2f", (heightSquared * 18.5), (heightSquared * 24.9))
            val over = String.format("%.2f", (heightSquared * 25))
            var strResult = ""
            val colorResult: Int
            // Below 18.5 counts as underweight and 25 or more as overweight. Everything in between
            // counts as normal, including a BMI between 24.9 and 25, which falls above the printed
            // normal range.
            if (resultBMI < 18.5) {
                strResult = getString(R.string.Underweight)
                colorResult = Color.BLUE
            } else if (resultBMI >= 25) {
                strResult = getString(R.string.Overweight)
                colorResult = Color.RED
            } else {
                strResult = getString(R.string.Normal_Weight)
                colorResult = Color.GREEN
            }
            val txtBMI = requireView().findViewById<TextView>(R.id.bmi_txtBMI)
            txtBMI.text = sbmi
            val txtHeight = requireView().findViewById<TextView>(R.id.bmi_txtHeight)
            // Prints the float as Kotlin formats it, for example "170.0cm".
            txtHeight.text = MainActivity.g_instance.m_Height.toString() + "cm"
            val txtWeight = requireView().findViewById<TextView>(R.id.bmi_txtWeight)
            txtWeight.text = weight.toString() + "kg"
            val txtUnderweight = requireView().findViewById<TextView>(R.id.bmi_txtUnderweight)
            txtUnderweight.text = getString(R.string.below, sub)
            val txtNormalWeight = requireView().findViewById<TextView>(R.id.bmi_txtNormalWeight)
            txtNormalWeight.text = normal
            val txtOverweight = requireView().findViewById<TextView>(R.id.bmi_txtOverweight)
            txtOverweight.text = getString(R.string.more, over)
            val txtStatus = requireView().findViewById<TextView>(R.id.bmi_txtStatus)
            txtStatus.text = strResult
            val txtResultStatus = requireView().findViewById<TextView>(R.id.bmi_txtResultStatus)
            // The result is shown large here, and the else branch sets it back to 20 with black
            // text.
            txtResultStatus.textSize = 45f
            txtResultStatus.text = strResult
            txtResultStatus.setTextColor(colorResult)
        } else {
            val txtBMI = requireView().findViewById<TextView>(R.id.bmi_txtBMI)
            txtBMI.text = ""
            val txtHeight = requireView().findViewById<TextView>(R.id.bmi_txtHeight)
            txtHeight.text = "0"
            val txtWeight = requireView().findViewById<TextView>(R.id.bmi_txtWeight)
            txtWeight.text = "0"
            val txtUnderweight = requireView().findViewById<TextView>(R.id.bmi_txtUnderweight)
            txtUnderweight.text = ""
            val txtNormalWeight = requireView().findViewById<TextView>(R.id.bmi_txtNormalWeight)
            txtNormalWeight.text = ""
            val txtOverweight = requireView().findViewById<TextView>(R.id.bmi_txtOverweight)
            txtOverweight.text = ""
            val button = requireView().findViewById<Button>(R.id.bmi_btnHeight)
            button.visibility = View.VISIBLE
            val txtResultStatus = requireView().findViewById<TextView>(R.id.bmi_txtResultStatus)
            txtResultStatus.textSize = 20f
            txtResultStatus.setTextColor(Color.BLACK)
            txtResultStatus.text = getString(R.string.Please_enter_your_weight_and_height)
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.bmi_btnHeight) {
            val weightIntent = Intent(requireContext(), OptionActivity::class.java)
            // Request code 0 is the one onActivityResult checks for.
            startActivityForResult(weightIntent, 0)
        }
    }

    /**
     * Any other request code or result code leaves the views unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 0) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                initBMIData()
            }
        }
    }
}
