/*
 * Shows the weight log as a list and records new weights in the database reached through
 * MainActivity.g_instance. When the view is set up, the last entered weight becomes the input hint
 * and all rows are loaded into m_adapter by updateList. The input button checks for an entry on
 * today's date, then either asks for confirmation or calls inputWeight directly. inputWeight
 * subtracts the clothing weight, stores a WeightItem with its date fields, updates MainActivity's
 * last and real weight, and reloads the list. Delete-all asks first and then reloads; tapping a
 * row opens WeightViewActivity, and an OK result reloads the list.
 */
package com.garrato.weight.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrato.weight.R
import com.garrato.weight.db.WeightAdapter
import com.garrato.weight.db.WeightItem
import com.garrato.weight.etcActivity.OptionActivity
import com.garrato.weight.etcActivity.WeightViewActivity
import com.garrato.weight.main.MainActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Serves as the click listener for its four buttons and as the row-click callback handed to
 * WeightAdapter.
 */
class WeightFragment : Fragment(), View.OnClickListener, WeightAdapter.OnClickInterface {

    /**
     * onActivityCreated runs again for the same fragment when its view is made anew. The hint and
     * first list load happen once per view, but the button listeners are bound on every call.
     */
    private var m_bCreated = false        // onActivityCreated 을 처음 한번만 실행하기 위해..

    /**
     * Created once per fragment instance, so it outlives each view; updateList attaches it again
     * to the current RecyclerView.
     */
    private val m_adapter = WeightAdapter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_weight, container, false)
    }

    override fun onActivityCreated(savedInstanceState:Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //---------------------------------------------------------------------------------
        // 처음 시작할 때 한번만
        if( !m_bCreated ) {
            m_bCreated = true      // 중복실행 방지

            // 가장 나중에 입력한 체중 있으면 보여 주기.
            if (MainActivity.g_instance.m_LastCurWeight != "first") {
                val editText = requireView().findViewById(R.id.weight_editWeight) as EditText
                editText.hint = MainActivity.g_instance.m_LastCurWeight
            }

            //////////////////////////////////////////////////////////////////////////////////
            updateList()            // weight List 보여주기.
        }
        //---------------------------------------------------------------------------------
        requireView().findViewById<Button>(R.id.weight_btnOption).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.weight_btnDeleteAll).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.weight_btnExit).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.weight_btnInput).setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resetting the flag lets the next view get its hint and first list load again.
        m_bCreated = false
    }

    override fun onClick(v:View?) {
        when (v?.id) {
            R.id.weight_btnOption -> {

                val intent = Intent(context, OptionActivity::class.java)
                startActivity(intent)
            }

            R.id.weight_btnDeleteAll -> {
                AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.Delete_all)+"?")
                        .setPositiveButton(resources.getString(R.string.Delete), m_DeleteAllDialogBox)
                        .setNegativeButton(resources.getString(R.string.Cancel), m_DeleteAllDialogBox)
                        .show()

            }

            // Finishes MainActivity through its global instance.
            R.id.weight_btnExit -> MainActivity.g_instance.finish()     // 이 액티비티만 종료입니다.

            R.id.weight_btnInput ->{
                // Only the calendar date is compared, so any earlier entry on the same day brings
                // up the dialog. Confirming reaches inputWeight through m_InputWeightBox.
                if( isSameDayWeight() ){
                    var msg:String = getString(R.string.Same_weight_same_day) + "\r\n"
                    msg += getString(R.string.Same_weight_again)
                    AlertDialog.Builder(activity).setMessage(msg)
                            .setPositiveButton(getString(R.string.INPUT), m_InputWeightBox)
                            .setNegativeButton(getString(R.string.Cancel), m_InputWeightBox)
                            .show()
                }
                else
                    inputWeight()
            }
        }//when
    }//onClick

    // 같은 (날짜)에 체중 기록 있으면 true
    private fun isSameDayWeight():Boolean{

        val calTime = Calendar.getInstance()

        // 년월일을 정수.
        val year_month_day = calTime.get(Calendar.YEAR) * 10000 + (calTime.get(Calendar.MONTH) + 1) * 100 + calTime.get(Calendar.DATE)

        var bExist:Boolean
        // Any matching row counts, and the cursor is closed before returning.
        val cursor = MainActivity.g_instance.m_weightDBHelper.selectSameDate(year_month_day)
        bExist = cursor.count > 0
        cursor.close()

        return bExist
    }

    // DB 에 weight 값 입력 ..
    private fun inputWeight() {
        val editText = requireView().findViewById(R.id.weight_editWeight) as EditText
        var curWeight = editText.text.toString()

        // 입력이 없으면 hint 에 입력된 데이터 체크..
        if (curWeight.isEmpty()) {
            // With an empty field, the last entered weight is used and written into the field so
            // the stored value is visible.
            curWeight = MainActivity.g_instance.m_LastCurWeight
            if (curWeight == "first") {      // 아직 처음 보이는 거임.
                Toast.makeText(context, getString(R.string.Please_enter_your_weight), Toast.LENGTH_SHORT).show()
                return
            } else
            // 입력한 데이터를 넣기.
                requireView().findViewById<EditText>(R.id.weight_editWeight).setText(curWeight)      // 가장 최근에 입력한 값.
        }

        // Rejects only a leading or trailing dot; the value is parsed as a float further down.
        if (curWeight.endsWith(".") || curWeight.startsWith(".")) {
            Toast.makeText(context, resources.getString(R.string.WrongNumber), Toast.LENGTH_SHORT).show()
            return
        }

        val calTime = Calendar.getInstance()
        // The pattern gives the AM/PM marker, a 0–11 hour, the time, the date and the short
        // weekday name. For Korean the suffix turns the short weekday into the full word.
        val dateFormat = SimpleDateFormat("a KK:mm:ss, yyyy-MM-dd E", Locale.getDefault())
        var curTime = dateFormat.format(calTime.time)
        if( Locale.getDefault().language == "ko" )
            curTime += "요일"

        var year       = calTime.get(Calendar.YEAR)
        var month      = calTime.get(Calendar.MONTH) + 1
        var day        = calTime.get(Calendar.DATE)
        var year_month_day = year * 10000 + month * 100 + day
        var day_week   = calTime.get(Calendar.DAY_OF_WEEK)
        var week_month = calTime.get(Calendar.WEEK_OF_MONTH)
        var week_year  = calTime.get(Calendar.WEEK_OF_YEAR)
        // 12월인데 1주차로 나오면 53주차로 기록.
        if (month == 12 && week_year == 1)
            week_year = 53
        val day_year  = calTime.get(Calendar.DAY_OF_YEAR)

        // 의복 무게 빼기.
        val clothingWeight = MainActivity.g_instance.m_ClothingWeight
        val weight = curWeight.toFloat()
        val realWeight = weight - clothingWeight
        val strRealWeight = String.format(Locale.ROOT, "%.1f", realWeight)       // 반올림시 조금 문제.

        val data = WeightItem().apply {
            this.curWeight = curWeight
            this.curTime = curTime
            this.clothingWeight = clothingWeight.toString()
            this.realWeight = strRealWeight
            // The numeric field is taken from the rounded string, so it matches the stored text.
            this.rWeight = strRealWeight.toDouble()
            this.year = year
            this.month = month
            this.day = day
            this.year_month_day = year_month_day
            this.day_week = day_week
            this.day_year = day_year
            this.week_year = week_year
            this.week_month = week_month
            this.memo = ""
        }

        // The insert comes before the reload below, so the new row appears in the list.
        MainActivity.g_instance.m_weightDBHelper.insertWeight(data)

        // 실제 체중 저장.
        MainActivity.g_instance.m_RealWeight = strRealWeight.toFloat()

        // 최근 데이터를 입력했다고 기록.
        MainActivity.g_instance.m_LastCurWeight = curWeight

        // 다시 보여 줌.
        updateList()

        // 키보드 내리기
        (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.weight_editWeight).windowToken, 0)
    }

    // DB 에 등록된 전체 weight 보여주기.
    fun updateList() {
        // Rebuilds the whole list from every row selectWeightAll returns, in cursor order. Only
        // id, weights, time and memo are read; null realWeight, clothingWeight or memo become
        // empty strings.
        m_adapter.m_List.clear()        // 리스트 비우고 다시 받음.
        val cursor: Cursor = MainActivity.g_instance.m_weightDBHelper.selectWeightAll()
        while (cursor.moveToNext()) {
            val data2: WeightItem = WeightItem().apply {
                this._id = cursor.getInt(cursor.getColumnIndex("_id"))
                this.curWeight = cursor.getString(cursor.getColumnIndex("curWeight"))
                this.curTime = cursor.getString(cursor.getColumnIndex("curTime"))
                this.realWeight = cursor.getString(cursor.getColumnIndex("realWeight")) ?: ""
                this.clothingWeight = cursor.getString(cursor.getColumnIndex("clothingWeight")) ?: ""
                this.memo = cursor.getString(cursor.getColumnIndex("memo")) ?: ""
            }

            m_adapter.m_List.add(data2)
        }
        cursor.close()
        // The adapter and a new LinearLayoutManager are set on every call; requireView throws if
        // no view exists.
        requireView().findViewById<RecyclerView>(R.id.weight_recycler).adapter = m_adapter
        requireView().findViewById<RecyclerView>(R.id.weight_recycler).layoutManager = LinearLayoutManager(activity)
        // A full refresh, since the entire list was replaced.
        m_adapter.notifyDataSetChanged()
    }

    // 다이얼로그 박스 - 입력 확인.
    private val m_InputWeightBox = DialogInterface.OnClickListener { dialog, which ->
        when (which) {
            // Confirming reruns inputWeight, which reads the field as it is at that moment; Cancel
            // does nothing.
            DialogInterface.BUTTON_POSITIVE -> {
                inputWeight()
            }
            DialogInterface.BUTTON_NEGATIVE -> {
            }
        }
    }

    // 다이얼로그 박스 - 전체 삭제 확인.
    private val m_DeleteAllDialogBox = DialogInterface.OnClickListener { dialog, which ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {      // 전체 삭제.
                // Every weight row is removed, and the reload leaves the list empty.
                MainActivity.g_instance.m_weightDBHelper.deleteAllWeight()
                updateList()     // 리스트 다시 보여죽.
            }
            DialogInterface.BUTTON_NEGATIVE -> {      // 취소.
            }
        }
    }

    override fun onWeightAdapterClick(itemView: View, position: Int) {
        val intent = Intent(itemView.context, WeightViewActivity::class.java)
        // position indexes m_List, so it must match the adapter's current contents. Fields are
        // passed as extras keyed by their column names.
        intent.putExtra("_id", m_adapter.m_List[position]._id)
        intent.putExtra("curWeight", m_adapter.m_List[position].curWeight)
        intent.putExtra("clothingWeight", m_adapter.m_List[position].clothingWeight)
        intent.putExtra("realWeight", m_adapter.m_List[position].realWeight)
        intent.putExtra("curTime", m_adapter.m_List[position].curTime)
        intent.putExtra("memo", m_adapter.m_List[position].memo)
        // Request code 0 is the one onActivityResult checks.
        startActivityForResult(intent, 0)
    }

    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        // Only an OK result reloads the list; any other result leaves it as it is.
        if( requestCode == 0 && resultCode == Activity.RESULT_OK )
            updateList()
    }
}
