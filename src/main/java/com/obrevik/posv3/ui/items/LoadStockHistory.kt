package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.StockCard

/** Loads an item's stock card with no location filter, limit 0 and offset 0. */
suspend fun loadStockHistory(items: ItemsService, itemId: Long): Found<StockCard> =
    items.stockCard(itemId, null, 0, 0).let(::Found)
