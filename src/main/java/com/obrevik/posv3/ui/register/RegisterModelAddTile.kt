package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.Tile

/** A tile tap adds the item named by the tile's value, the same way as a typed code. */
suspend fun RegisterService.addTile(tile: Tile): Drawn = addItem(tile.value)
