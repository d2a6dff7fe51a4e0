package com.obrevik.pos.core

/**
 * A wave chart: its line, its area and the points behind them.
 */
public data class HomeWave(
    var line: String,
    var area: String,
    var points: List<HomePoint>
    ) {
    /**
     * The empty companion lets extensions be declared on HomeWave.Companion.
     */
    public companion object {}
}
