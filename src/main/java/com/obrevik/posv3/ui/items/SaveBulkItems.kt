package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.BulkFields
import com.obrevik.pos.core.BulkSaved

/** Applies shared fields to a checked set. */
suspend fun saveBulkItems(
    items: ItemsService,
    ids: List<Long>,
    fields: BulkFields,
): BulkSaved = items.bulkEdit(ids, fields)
