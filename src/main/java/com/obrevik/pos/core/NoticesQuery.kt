package com.obrevik.pos.core

/**
 * One browse request for notices: text [search], a [sort] field with an
 * [order], and a [limit]/[offset] window. Everything defaults to empty or zero.
 */
data class NoticesQuery(
    var search: String = "",
    var sort: String = "",
    var order: String = "",
    var limit: Long = 0,
    var offset: Long = 0
) {
    /**
     * Gives NoticesQuery.Companion as a receiver for companion extension functions.
     */
    companion object
}
