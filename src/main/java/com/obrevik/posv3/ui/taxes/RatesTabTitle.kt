/*
 * Exposes rateTitle as a function value that maps a list row to its text.
 */
package com.obrevik.posv3.ui.taxes

import com.obrevik.pos.core.TaxRateListRow

val RatesTabTitle: (TaxRateListRow) -> String = ::rateTitle
