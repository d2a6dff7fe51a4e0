package com.obrevik.pos.core

/**
 * Four tile display states; declaration order fixes each ordinal and name.
 */
enum class TilesState {
    TILES,
    NO_ITEMS,
    NO_MATCH,
    EMPTY_TAB,
    ;

    companion object
}
