/*
 * Holds a tab name with its draft rows, counts and an approval flag.
 */
package com.obrevik.pos.core

data class DraftList(
    var tab: String,
    var counts: List<DraftCount>,
    var rows: List<DraftRow>,
    var canApprove: Boolean,
) {
    companion object
}
