package com.obrevik.pos.core

/**
 * One row on the printed strip, of the given [kind], with a [label] and its
 * [value] or [valueKey].
 */
data class TapeLine(
    var kind: String,
    var label: String,
    var value: String,
    var valueKey: String,
    /** Appended after the [valueKey] value. */
    var valueSuffix: String,
    var notRecorded: Boolean,
) {
    /**
     * Empty companion object gives extension functions a TapeLine.Companion receiver.
     */
    companion object
}
