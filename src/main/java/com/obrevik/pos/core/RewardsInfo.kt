package com.obrevik.pos.core

/**
 * The rewards package of a customer and the points they hold.
 */
data class RewardsInfo(
    var packageId: Long,
    var points: Long,
    var packageName: String?,
) {
    companion object
}
