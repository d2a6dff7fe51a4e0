/*
 * Mutable holder for a list of activity rows with their total, sort, search, paging, date, person
 * and group filter values and a group list; data-class equality and copy cover all eighteen
 * properties, and only person is nullable.
 */
package com.obrevik.pos.core

public data class ActivityLogList(
    public var rows: List<ActivityRow>,
    public var total: Long,
    public var sort: String,
    public var order: String,
    public var sorted: Boolean,
    public var search: String,
    public var limit: Long,
    public var offset: Long,
    public var page: Long,
    public var pages: Long,
    public var pageLinks: List<Long>,
    public var pageSizes: List<Long>,
    public var startDate: String,
    public var endDate: String,
    public var person: Long?,
    public var group: String,
    public var groups: List<ActivityGroup>,
    public var narrowed: Boolean
) {
    public companion object
}
