/*
 * One file explorer row: an icon resource id and a display name.
 */
package com.garrato.weight.db

data class FileExplorerItem (
    var icon: Int = -1,
    var name: String = ""
)
