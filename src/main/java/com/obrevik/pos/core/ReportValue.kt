package com.obrevik.pos.core

/**
 * One named value on a report.
 */
data class ReportValue(
    var name: String,
    var value: String,
) {
    companion object
}
