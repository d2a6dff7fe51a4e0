package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.ItemFields
import com.obrevik.pos.core.ItemSaved

/** Saves the item form's fields; [andNew] is passed on to the service. */
suspend fun saveItem(
    items: ItemsService,
    itemId: Long?,
    typed: ItemFields,
    andNew: Boolean,
): ItemSaved = items.save(itemId, typed, andNew)
