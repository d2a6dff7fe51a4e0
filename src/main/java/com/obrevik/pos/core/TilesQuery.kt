/*
 * Bundles a tab, search text and unsigned page number as one mutable value.
 */
package com.obrevik.pos.core

data class TilesQuery(
    var tab: String,
    var search: String,
    var page: UInt,
) {
    companion object
}
