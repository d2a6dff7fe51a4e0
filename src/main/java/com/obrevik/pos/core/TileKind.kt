/*
 * Separates item tiles from kit tiles; ordinals follow declaration order, ITEM first.
 */
package com.obrevik.pos.core

enum class TileKind {
    ITEM,
    KIT;

    companion object
}
