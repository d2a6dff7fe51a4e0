/*
 * Pairs a row uid with its cell strings and optional afterExpenses text.
 */
package com.obrevik.pos.core

data class ReportRow(
    var uid: String,
    var cells: List<String>,
    var afterExpenses: String?
) {
    companion object
}
