package com.obrevik.pos.core

/**
 * The outcome of completing a sale.
 */
sealed class CompleteResult {
    /** The sale was saved as [document]. */
    data class Saved(val document: SaleDocument) : CompleteResult() {
        companion object
    }

    /** The sale was refused; [page] is the register view to show. */
    data class Refused(val page: RegisterView) : CompleteResult() {
        companion object
    }

    /** Nothing was saved. */
    object NotSaved : CompleteResult()

    /**
     * The class is sealed, so a when over Saved, Refused and NotSaved needs no else branch.
     */
    companion object
}
