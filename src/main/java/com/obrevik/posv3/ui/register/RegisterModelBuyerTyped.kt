package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.BuyerFields

/** Set/replace the sale's buyer. */
suspend fun RegisterService.setBuyerFields(fields: BuyerFields) {
    // Fields pass through unchanged; no checks or trimming happen here.
    setBuyer(fields)
}
