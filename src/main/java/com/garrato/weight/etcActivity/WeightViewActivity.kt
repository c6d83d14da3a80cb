/*
 * Shows one stored weight entry, handed over as intent extras, and lets the user change or delete
 * it. onCreate fills the fields from string extras and keeps the row id from "_id" in m_id. Modify
 * validates the input, recomputes real weight as current weight minus clothing weight, and writes
 * a WeightItem through the shared database helper. Delete removes the row by m_id. Both actions
 * return RESULT_OK with an empty intent, while Back finishes without setting a result.
 */
package com.garrato.weight.etcActivity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.garrato.weight.R
import com.garrato.weight.db.WeightItem
import com.garrato.weight.main.MainActivity
import kotlinx.android.synthetic.main.activity_weight_view.*
import java.util.Locale

class WeightViewActivity : AppCompatActivity() {
    /**
     * Stays -1 when the starting intent has no "_id" extra.
     */
    var m_id : Int = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weight_view)
        val weightIntent = getIntent()
        m_id = weightIntent.getIntExtra("_id", -1 )

        view_EditCurWeight.setText(weightIntent.getStringExtra("curWeight"))
        view_EditClothingWeight.setText(weightIntent.getStringExtra("clothingWeight"))
        view_txtRealWeight.setText(weightIntent.getStringExtra("realWeight"))
        view_EditMemo.setText(weightIntent.getStringExtra("memo"))
        view_txtCurTime.setText(weightIntent.getStringExtra("curTime"))
    }

    fun btnClick(view: View) {
        when (view.id) {
            R.id.view_btnModify -> {
                val modWeight = view_EditCurWeight.getText().toString()
                // The checks run in order and stop at the first failure, each showing a short
                // toast and keeping the screen open.
                if (modWeight.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.NoContents), Toast.LENGTH_SHORT).show()
                } else if (modWeight.endsWith(".") || modWeight.startsWith(".")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.WrongNumber), Toast.LENGTH_SHORT).show()
                } else if (view_EditClothingWeight.getText().toString().toFloatOrNull() == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.WrongNumber), Toast.LENGTH_SHORT).show()
                } else {
                    val modClothWeightF: Float = view_EditClothingWeight.getText().toString().toFloat()
                    val modWeightF: Float = modWeight.toFloat()
                    val modRealWeight: String = String.format(Locale.ROOT, "%.1f", (modWeightF - modClothWeightF))
                    val tempWeightItem = WeightItem()
                    tempWeightItem._id = m_id
                    tempWeightItem.curWeight = modWeight
                    tempWeightItem.clothingWeight = view_EditClothingWeight.getText().toString()
                    tempWeightItem.memo = view_EditMemo.getText().toString()
                    tempWeightItem.realWeight = modRealWeight
                    // rWeight holds the same one-decimal value as realWeight, but as a number.
                    tempWeightItem.rWeight = modRealWeight.toDouble()

                    MainActivity.g_instance.m_weightDBHelper.updateWeight(tempWeightItem)
                    setResult(RESULT_OK, Intent())
                    finish()
                }
            }
            R.id.view_btnDel -> {
                MainActivity.g_instance.m_weightDBHelper.deleteWeightId(m_id)
                setResult(RESULT_OK, Intent())
                finish()
            }
            R.id.view_btnBack -> finish()
        }
    }
}
