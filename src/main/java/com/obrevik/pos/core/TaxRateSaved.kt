/*
 * Models a save result as Refused, which returns the form with an optional toast, or Saved, which
 * carries the rate id with a required toast.
 */
package com.obrevik.pos.core

/** Outcome of saving a tax rate */
sealed class TaxRateSaved {
    data class Refused(val form: TaxRateForm, val toast: Toast?) : TaxRateSaved() {
        companion object
    }

    data class Saved(val taxRateId: Long, val toast: Toast) : TaxRateSaved() {
        companion object
    }

    companion object
}
