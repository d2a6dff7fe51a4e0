package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.VatExemptMade

/** Makes one Item VAT-exempt with the chosen option. */
internal suspend fun vatMakeDone(service: ItemsService, id: Long, legalBasis: String): VatExemptMade =
    service.makeVatExempt(id, legalBasis)
