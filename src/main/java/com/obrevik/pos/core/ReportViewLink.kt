/*
 * Has the same view, report and inApp fields as ReportViewChoice, without current or segments.
 */
package com.obrevik.pos.core

data class ReportViewLink(
    var view: String,
    var report: String,
    var inApp: Boolean,
) {
    companion object
}
