package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.StockForm

/** Reads the stock form of one Item and wraps it in [Found]. */
internal suspend fun updateStockGot(items: ItemsService, itemId: Long): Found<StockForm> =
    Found(items.stockForm(itemId))
