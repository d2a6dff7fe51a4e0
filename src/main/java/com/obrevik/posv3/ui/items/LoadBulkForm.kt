package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.BulkForm

/** A form for the shared fields of a checked set of items. */
suspend fun loadBulkForm(items: ItemsService, ids: List<Long>): BulkForm = items.bulkForm(ids)
