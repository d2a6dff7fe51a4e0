package com.obrevik.posv3.ui.register

/** Records the typed invoice number; empty text clears it. */
internal suspend fun RegisterService.invoiceTyped(text: String) {
    // The core takes the text as is; an empty string is its cleared number.
    setInvoiceNumber(text)
}
