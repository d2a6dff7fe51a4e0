package com.obrevik.pos.core

/**
 * The activity log page, its filtered rows and their CSV export.
 */
public interface ActivityLogSessionInterface {
    /** The log page layout and its filters. */
    fun screen(now: String): ActivityLogScreen

    /** One page of log rows for the query. */
    fun list(query: ActivityLogQuery, now: String): ActivityLogList

    /** All rows matching the query, as a CSV file. */
    fun exportCsv(query: ActivityLogQuery, now: String): ActivityCsv

    companion object
}
