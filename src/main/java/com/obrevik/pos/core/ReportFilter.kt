/*
 * Holds one report filter: its name, label key, the choices it offers and the currently selected
 * value.
 */
package com.obrevik.pos.core

data class ReportFilter(
    var name: String,
    var labelKey: String,
    var choices: List<ReportChoice>,
    var value: String
) {
    companion object
}
