package com.obrevik.pos.core

/**
 * Counts of what a copy import brought in.
 */
data class CopyImported(
    /** Tables imported. */
    var tables: Long,
    /** Items imported. */
    var items: Long,
    /** Customers imported. */
    var customers: Long,
    /** Sales imported. */
    var sales: Long,
    /** People imported. */
    var people: Long,
    /** The import cursor. */
    var cursor: Long,
) {
    /**
     * Has no members; extensions on CopyImported.Companion are called as CopyImported.name().
     */
    companion object
}
