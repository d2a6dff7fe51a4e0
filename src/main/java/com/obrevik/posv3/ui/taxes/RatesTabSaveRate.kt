/*
 * Hands an editor state unchanged to the model's saveRate as a suspend call.
 */
package com.obrevik.posv3.ui.taxes

val RatesTabSaveRate: suspend (TaxesModel, TaxRateEditorState) -> Unit = { model, s -> model.saveRate(s) }
