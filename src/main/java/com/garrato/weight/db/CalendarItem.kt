/*
 * One calendar row: seven day strings and seven weight strings, empty by default.
 */
package com.garrato.weight.db

data class CalendarItem (
    var day: Array<String> = arrayOf("", "", "", "", "", "", ""),
    var weight: Array<String> = arrayOf("", "", "", "", "", "", "")
)
