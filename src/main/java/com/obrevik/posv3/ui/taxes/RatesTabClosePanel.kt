/*
 * Binds a model and returns a no-argument callback; closePanel runs only when that callback is
 * invoked.
 */
package com.obrevik.posv3.ui.taxes

val RatesTabClosePanel: (TaxesModel) -> () -> Unit = { model -> model::closePanel }
