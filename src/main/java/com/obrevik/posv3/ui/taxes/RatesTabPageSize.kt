/*
 * Passes a Long value unchanged to the model's pageSize as a suspend call.
 */
package com.obrevik.posv3.ui.taxes

val RatesTabPageSize: suspend (TaxesModel, Long) -> Unit = { model, p -> model.pageSize(p) }
