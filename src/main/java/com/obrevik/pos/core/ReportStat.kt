/*
 * Holds one report figure as text, with three nullable extra texts.
 */
package com.obrevik.pos.core

data class ReportStat(
    var key: String,
    var labelKey: String,
    var value: String,
    var afterTax: String?,
    var afterExpenses: String?,
    var expensesText: String?,
) {
    companion object
}
