package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.PosException
import com.obrevik.pos.core.StockForm

/** Reads the stock form of one Item and wraps it in [Found]; an item the core cannot find gives null. */
internal suspend fun updateStockGot(items: ItemsService, itemId: Long): Found<StockForm?> =
    Found(try { items.stockForm(itemId) } catch (e: PosException.Invalid) { null })
