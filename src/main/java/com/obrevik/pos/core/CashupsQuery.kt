/*
 * Carries cashup search, sort, paging, date, filter and status parameters, with each one
 * defaulting to an empty string, an empty list or zero.
 */
package com.obrevik.pos.core

data class CashupsQuery(
    var search: String = "",
    var sort: String = "",
    var order: String = "",
    var limit: Long = 0,
    var offset: Long = 0,
    var startDate: String = "",
    var endDate: String = "",
    var filters: List<String> = emptyList(),
    var status: String = ""
) {
    companion object
}
