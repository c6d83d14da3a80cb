package com.garrato.weight.db

import com.garrato.weight.R

/**
 *  WeightDBHelper 가 들고 있을 데이터들로 이루어진 클래스
 */
data class WeightItem(
        // 데이터 항목을 가진다
        var _id: Int = -1,
        var curWeight: String = "",
        var curTime: String = "",
        var realWeight: String = "",
        var clothingWeight: String = "",
        var memo: String = "",
        var rWeight: Double = 0.0,
        var year: Int = 0,
        var month: Int = 0,
        var day: Int = 0,
        var year_month_day: Int = 0,
        var day_week: Int = 0,
        var day_year: Int = 0,
        var week_year: Int = 0,
        var week_month: Int = 0,
        var icon: Int = R.drawable.uncheck
)
