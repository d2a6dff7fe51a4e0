package com.obrevik.posv3.ui.taxes

// ── List interaction ──────────────────────────────────────────────────

val RatesTabSort: suspend (TaxesModel, String) -> Unit = { model, s -> model.sort(s) }
