package com.obrevik.pos.core

/**
 * Four tab kinds, whose ordinals follow their order of declaration here.
 */
enum class TilesTabKind {
    BEST,
    ALL,
    CATEGORY,
    KITS,
    ;

    companion object
}
