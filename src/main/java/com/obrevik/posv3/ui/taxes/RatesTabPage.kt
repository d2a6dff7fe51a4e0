/*
 * Passes a Long page value unchanged to the model's page as a suspend call.
 */
package com.obrevik.posv3.ui.taxes

val RatesTabPage: suspend (TaxesModel, Long) -> Unit = { model, p -> model.page(p) }
