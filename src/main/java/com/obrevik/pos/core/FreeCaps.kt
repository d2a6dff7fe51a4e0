package com.obrevik.pos.core

/**
 * The limits of the free tier.
 */
data class FreeCaps(
    var items: Long,
    var salesPerMonth: Long,
    var people: Long,
    var reportDays: Long,
) {
    companion object
}
