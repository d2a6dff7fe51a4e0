package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.StockAdjusted
import com.obrevik.pos.core.StockChange

/** Applies a stock change to an item. */
suspend fun saveStock(items: ItemsService, itemId: Long, change: StockChange): StockAdjusted =
    items.adjust(itemId, change)
