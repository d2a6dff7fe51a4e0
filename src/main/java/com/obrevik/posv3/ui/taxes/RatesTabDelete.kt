/*
 * Passes a list of ids unchanged to the model's delete as a suspend call.
 */
package com.obrevik.posv3.ui.taxes

val RatesTabDelete: suspend (TaxesModel, List<Long>) -> Unit = { model, ids -> model.delete(ids) }
