/*
 * Models a cashup save outcome: saved with its id, refused returning the form with an optional
 * toast, or not allowed.
 */
package com.obrevik.pos.core

sealed class CashupSaved {
    data class Saved(val cashupId: Long, val toast: Toast) : CashupSaved() {
        companion object
    }

    data class Refused(val form: CashupForm, val toast: Toast?) : CashupSaved() {
        companion object
    }

    data class NotAllowed(val toast: Toast) : CashupSaved() {
        companion object
    }

    companion object
}
