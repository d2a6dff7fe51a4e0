package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.StockCard

/** Moves the stock-card paging cursor, keeping the card's item and limit. */
suspend fun loadStockHistoryPage(
    items: ItemsService,
    card: StockCard,
    location: Long,
    offset: Long,
): Found<StockCard> = items.stockCard(card.itemId, location, card.limit, offset).let(::Found)
