package com.obrevik.pos.core

/** Screen config for the list: columns, default page size, and the
 * online-only toggle. */
data class EmployeesScreen(
    var columns: List<ListColumn>,
    var pageSize: Long,
    var onlineOnly: Boolean,
    /** Whether the device has a connection. */
    var online: Boolean = false,
) {
    /**
     * Empty; only online has a default (false), so the rest must be passed.
     */
    companion object
}
