package com.obrevik.pos.core

/**
 * One module tile on the home grid.
 */
public data class HomeTile private constructor(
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
     * The constructor is private, so tiles can only be built from inside this class.
     */
    public companion object {}
}
