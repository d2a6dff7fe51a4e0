package com.obrevik.posv3.ui.items

/** Callbacks for the VAT actions. */
class VatActions(
    val ask: () -> Unit,
    val dismiss: () -> Unit,
    val make: () -> Unit,
    val cancel: () -> Unit,
    val restore: () -> Unit,
)
