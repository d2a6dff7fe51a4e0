/*
 * Mutable holder pairing a file name and text with a Long row count.
 */
package com.obrevik.pos.core

public data class ActivityCsv(
    public var fileName: String,
    public var text: String,
    public var rows: Long
) {
    public companion object
}
