package com.obrevik.pos.core

/**
 * Sealed, so a when over it needs only the Closed and Refused branches.
 */
sealed class CloseShiftResult {
    /** The shift was closed; [cashupId] is the closed row. */
    data class Closed(val cashupId: Long, val toast: Toast) : CloseShiftResult() {
        companion object
    }

    /** The close was refused; [form] is the closing form to show again. */
    data class Refused(val form: ClosingForm) : CloseShiftResult() {
        companion object
    }

    companion object
}
