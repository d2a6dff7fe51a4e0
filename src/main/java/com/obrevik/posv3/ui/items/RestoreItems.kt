package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.ItemsDeleted

/** Restores deleted items. */
suspend fun restoreItems(items: ItemsService, ids: List<Long>): ItemsDeleted =
    items.restore(ids)
