/*
 * Pairs an item id with a non-null held string, both mutable.
 */
package com.obrevik.pos.core

data class TileHeld (
    var itemId: Long, 
    var held: String
) {
    companion object
}
