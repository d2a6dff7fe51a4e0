package com.obrevik.posv3.ui.register

/**
 * Which child occupies the screen body this frame: skeleton while loading,
 * the tiles grid, a failure banner, an empty-state when nothing is sellable,
 * a no-match state for searches/filters, or an empty tab.
 */
internal enum class Body { SKELETON, TILES, FAILED, NO_ITEMS, NO_MATCH, EMPTY_TAB }
