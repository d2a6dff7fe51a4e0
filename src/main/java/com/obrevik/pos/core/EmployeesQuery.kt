package com.obrevik.pos.core

/** The list query's params: all optional. */
data class EmployeesQuery(
    var search: String = "",
    var sort: String = "",
    var order: String = "",
    var limit: Long = 0,
    var offset: Long = 0,
) {
    /**
     * Empty; every field already defaults, so extensions on Companion can build queries.
     */
    companion object
}
