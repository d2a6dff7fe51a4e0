/*
 * Sealed result with exactly two cases, a list of field errors or a saved ReferPage, so an
 * exhaustive when must handle both.
 */
package com.obrevik.pos.core

sealed class ReferGcashSaved {
    data class Invalid(val errors: List<FieldError>) : ReferGcashSaved() {
        companion object
    }

    data class Saved(val page: ReferPage) : ReferGcashSaved() {
        companion object
    }

    companion object
}
