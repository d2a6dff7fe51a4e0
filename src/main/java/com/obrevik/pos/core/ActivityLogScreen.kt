package com.obrevik.pos.core

/**
 * How the activity log is laid out and what it can be filtered by.
 */
data class ActivityLogScreen(
    var columns: List<ListColumn>,
    var people: List<ActivityPerson>,
    var groups: List<ActivityGroup>,
    var dateRanges: List<DateRange>,
    var today: String,
    var pageSize: Long,
    var ready: Boolean,
    var dateFormat: String,
) {
    companion object
}
