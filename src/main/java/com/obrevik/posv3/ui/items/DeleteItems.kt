package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.ItemsDeleted

/** Deletes the given items. */
suspend fun deleteItems(items: ItemsService, ids: List<Long>): ItemsDeleted =
    items.delete(ids)
