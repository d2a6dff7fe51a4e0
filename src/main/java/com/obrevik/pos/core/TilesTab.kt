package com.obrevik.pos.core

/**
 * Mutable tab record joining value and kind with name, icon and active flag.
 */
data class TilesTab(
    var value: String,
    var kind: TilesTabKind,
    var name: String,
    var icon: String,
    var active: Boolean,
) {
    companion object
}
