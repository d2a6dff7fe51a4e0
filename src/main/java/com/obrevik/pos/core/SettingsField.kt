/*
 * A keyed setting whose value, list flag and values default to empty or false.
 */
package com.obrevik.pos.core

data class SettingsField(
    var key: String,
    var value: String = "",
    var list: Boolean = false,
    var values: List<String> = emptyList()
) {
    companion object
}
