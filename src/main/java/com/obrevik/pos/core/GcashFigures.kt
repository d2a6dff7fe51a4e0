package com.obrevik.pos.core

/** The GCash figures a session is reconciled against. */
data class GcashFigures(
    /** Expected amount, raw text. */
    var expectedText: String,
    /** Counted amount, raw text; may be null. */
    var countedText: String?,
    /** The verdict; may be null. */
    var verdict: Verdict?,
) {
    /**
     * Empty companion hosts extensions; countedText and verdict may be null, expectedText never.
     */
    companion object
}
