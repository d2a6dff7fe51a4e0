/*
 * Wraps the model's clear call as a suspend function value that takes the model.
 */
package com.obrevik.posv3.ui.taxes

val RatesTabClear: suspend (TaxesModel) -> Unit = { model -> model.clear() }
