/*
 * Holds the mutable values behind one statistics entry, with empty or zero defaults for every
 * field.
 */
package com.garrato.weight.db

/**
 * The day, curWeight and realWeight arrays each default to seven empty strings, one slot per day
 * of the week.
 */
data class StatisticItem(
    var day : Array<String> = arrayOf("","","","","","",""), //요일
    var curWeight : Array<String> = arrayOf("","","","","","",""),
    var realWeight : Array<String> = arrayOf("","","","","","",""),
    var title : String = "",
    var result : String = "",
    var resultColor : Int = 0,
    var date1 : String = "",
    var date2 : String = "",
    var weight1 : Float = 0f,
    var weight2 : Float = 0f,
    var year : Int = 0,
    var month : Int = 0, //월별
    var weekMonth : Int = 0, //주별
    var weekYear : Int = 0, //주별
    var sort : Int = 0
)
