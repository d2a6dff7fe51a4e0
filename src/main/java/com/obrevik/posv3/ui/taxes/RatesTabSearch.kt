/*
 * Passes the search string unchanged to the model's search as a suspend call.
 */
package com.obrevik.posv3.ui.taxes

val RatesTabSearch: suspend (TaxesModel, String) -> Unit = { model, s -> model.search(s) }
