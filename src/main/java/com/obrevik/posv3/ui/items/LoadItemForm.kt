package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.ItemForm

/** The item form for [itemId]. */
suspend fun loadItemForm(items: ItemsService, itemId: Long?): ItemForm = items.form(itemId)
