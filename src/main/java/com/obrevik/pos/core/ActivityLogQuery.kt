package com.obrevik.pos.core

/**
 * Typed query for the activity log: search term, sort column, order, paging, the day range, and
 * the person id ("" for everyone) and group ("" for all) to narrow to.
 */
data class ActivityLogQuery(
    var search: String = "",
    var sort: String = "",
    var order: String = "",
    var limit: Long = 0L,
    var offset: Long = 0L,
    var startDate: String = "",
    var endDate: String = "",
    var person: String = "",
    var group: String = "",
) {
    companion object
}
