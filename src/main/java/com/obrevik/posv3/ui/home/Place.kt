package com.obrevik.posv3.ui.home

/**
 * Where a tile sits, in grid units.
 */
internal class Place(
    val col: Int,
    val row: Int,
    val w: Int,
    val h: Int,
    val band: Boolean = false,
)
