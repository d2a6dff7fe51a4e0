package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.ItemsList
import com.obrevik.pos.core.ItemsQuery

/** The Items list for the question it was asked. */
suspend fun loadItemList(items: ItemsService, asked: ItemsQuery): ItemsList =
    items.list(asked)
