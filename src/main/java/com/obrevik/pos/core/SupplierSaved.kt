package com.obrevik.pos.core

/**
 * The outcome of saving a supplier: either it was saved, or it was refused and the form comes back
 * with its errors, optionally with a [Toast].
 */
sealed class SupplierSaved {
    data class Saved(val supplierId: Long, val toast: Toast) : SupplierSaved() {
        companion object
    }

    /**
     * Unlike in Saved, the toast here may be null; field errors travel inside the returned form.
     */
    data class Refused(val form: SupplierForm, val toast: Toast?) : SupplierSaved() {
        companion object
    }

    companion object
}
