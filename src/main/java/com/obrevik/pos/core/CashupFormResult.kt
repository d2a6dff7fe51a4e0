package com.obrevik.pos.core

/** Result of showing the cashup form: a form to render, or a toast refusing it. */
sealed class CashupFormResult {

    data class Shown(val form: CashupForm) : CashupFormResult() {
        companion object
    }

    data class Refused(val toast: Toast) : CashupFormResult() {
        companion object
    }

    /**
     * Empty companion gives extension functions a receiver on the type name.
     */
    companion object
}
