package com.obrevik.pos.core

/**
 * One point of a home page wave chart.
 */
data class HomePoint(
    var x: Double,
    var y: Double,
) {
    companion object
}
