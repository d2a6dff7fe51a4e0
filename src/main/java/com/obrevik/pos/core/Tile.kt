/*
 * Mutable data record for one tile, typed by TileKind, with display strings, optional PageMessage
 * fields, an out-of-stock flag and an unsigned byte hue.
 */
package com.obrevik.pos.core

data class Tile(
    var kind: TileKind,
    var value: String,
    var itemId: Long,
    var name: String,
    var number: String,
    var title: String,
    var priceText: String,
    var stock: PageMessage?,
    var outOfStock: Boolean,
    var parts: PageMessage?,
    var letter: String,
    var hue: UByte,
    var held: String?,
) {
    companion object
}
