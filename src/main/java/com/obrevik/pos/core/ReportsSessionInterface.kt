package com.obrevik.pos.core

/**
 * The reports list, one report's page, its rows and the lines behind one entry.
 */
public interface ReportsSessionInterface {
    /** The reports this person may open. */
    fun screen(): ReportsScreen

    /** Open one report at the given segments. */
    fun open(report: String, segments: List<String>, now: String): ReportPage

    /** A window of rows of an open report. */
    fun rows(query: ReportRowsQuery, now: String): ReportRows

    /** Detail lines of one entry, by the page's token and the entry's uid. */
    fun lines(token: Long, uid: String): ReportLines

    companion object
}
