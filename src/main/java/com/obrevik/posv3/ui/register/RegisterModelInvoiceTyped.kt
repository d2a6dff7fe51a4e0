package com.obrevik.posv3.ui.register

/** Records the typed invoice number; empty text clears it (null, never empty). */
private suspend fun RegisterService.invoiceTyped(text: String) {
    // The service gets null for empty text, never an empty string.
    setInvoiceNumber(text.ifEmpty { null })
}
