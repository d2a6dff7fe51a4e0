/*
 * Mutable data row holding two numeric ids, four text fields, the closer and a current flag.
 */
package com.obrevik.pos.core

data class ClosedZRow(
    var zId: Long,
    var zCounter: Long,
    var fromText: String,
    var toText: String,
    var siText: String,
    var salesText: String,
    var closedBy: String,
    var current: Boolean
) {
    companion object
}
