package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.VatExemptShown

/** Re-reads the VAT-exempt notice of one Item. */
internal suspend fun vatCancel(service: ItemsService, id: Long): VatExemptShown =
    service.vatNotice(id)
