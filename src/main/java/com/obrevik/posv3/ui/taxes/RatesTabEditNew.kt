/*
 * Calls the model's edit with null instead of an id taken from a row.
 */
package com.obrevik.posv3.ui.taxes

val RatesTabEditNew: suspend (TaxesModel) -> Unit = { model -> model.edit(null) }
