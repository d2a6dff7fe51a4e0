/*
 * Carries the search, sort and order strings plus a limit and offset, all defaulting to empty or
 * zero, into list.
 */
package com.obrevik.pos.core

data class GiftcardsQuery (
    var `search`: kotlin.String = "", 
    var `sort`: kotlin.String = "", 
    var `order`: kotlin.String = "", 
    var `limit`: kotlin.Long = 0L, 
    var `offset`: kotlin.Long = 0L
) {
    companion object
}
