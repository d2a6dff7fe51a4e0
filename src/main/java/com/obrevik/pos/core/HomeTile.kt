package com.obrevik.pos.core

/**
 * One module tile on the home grid.
 */
public data class HomeTile(
    /** Which panel it opens. */
    var panel: String,
    /** Grid column it starts on. */
    var col: UInt,
    /** Grid row it starts on. */
    var row: UInt,
    /** Columns it spans. */
    var w: UInt,
    /** Rows it spans. */
    var h: UInt
    ) {
    /**
     * Lets extension functions be called on HomeTile itself.
     */
    public companion object {}
}
