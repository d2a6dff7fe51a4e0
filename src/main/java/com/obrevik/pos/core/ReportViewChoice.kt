/*
 * Pairs a view with a report, flagging current and in-app, plus segments.
 */
package com.obrevik.pos.core

data class ReportViewChoice(
    var view: String,
    var report: String,
    var current: Boolean,
    var segments: List<String>,
    var inApp: Boolean,
) {
    companion object
}
