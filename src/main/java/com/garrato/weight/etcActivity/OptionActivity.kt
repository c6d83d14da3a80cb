/*
 * Lets the user edit the clothing weight, the height and a keep-screen-on flag held on
 * MainActivity.g_instance. Fields start empty with the current values as hints, so only typed
 * values change anything. Input checks the text, stores non-empty numbers on the shared instance
 * and in the "Weight" preferences, then finishes with RESULT_OK.
 */
package com.garrato.weight.etcActivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.garrato.weight.R
import com.garrato.weight.main.MainActivity

class OptionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_option)

        val txt1 = findViewById<EditText>(R.id.option_editClothingWeight)
        txt1.hint = MainActivity.g_instance.m_ClothingWeight.toString()

        val txt2 = findViewById<EditText>(R.id.option_editHeight)
        txt2.hint = MainActivity.g_instance.m_Height.toString()

        val flag = findViewById<CheckBox>(R.id.option_checkBoxScreen)
        flag.isChecked = MainActivity.g_instance.m_KeepScreenOn
    }

    fun btnClick(view: View) {
        when (view.id) {
            R.id.option_btnBack -> {
                finish()
            }
            R.id.option_btnInput -> {
                val str1 = findViewById<EditText>(R.id.option_editClothingWeight).text.toString()
                val str2 = findViewById<EditText>(R.id.option_editHeight).text.toString()

                // Rejects text with a leading or trailing dot, such as ".5" or "70.", and stays
                // open with a toast.
                if ( str1.endsWith(".") || str1.startsWith(".")  || str2.endsWith(".") || str2.startsWith(".") ) {
                    Toast.makeText(this, this.resources.getString(R.string.WrongNumber), Toast.LENGTH_SHORT).show()
                } else {
                    val sf = getSharedPreferences("Weight", Activity.MODE_PRIVATE)
                    val editor = sf.edit()

                    // An empty field leaves the stored value unchanged.
                    if ( str1.isNotEmpty()) {
                        MainActivity.g_instance.m_ClothingWeight = str1.toFloat()
                        editor.putFloat("m_ClothingWeight", MainActivity.g_instance.m_ClothingWeight)
                        editor.apply()
                    }

                    if ( str2.isNotEmpty()) {
                        MainActivity.g_instance.m_Height = str2.toFloat()
                        editor.putFloat("m_Height", MainActivity.g_instance.m_Height)
                        editor.apply()
                    }

                    // The checkbox state goes only to the shared instance, not to preferences.
                    MainActivity.g_instance.m_KeepScreenOn = findViewById<CheckBox>(R.id.option_checkBoxScreen).isChecked

                    val data = Intent()
                    // The empty intent only signals RESULT_OK to the caller.
                    setResult(RESULT_OK, data)
                    finish()
                }
            }
        }
    }
}
