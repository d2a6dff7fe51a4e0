package com.obrevik.pos.core

/**
 * Result of opening a shift: either the new cashup id with its toast, or a refusal carrying the
 * form to show again.
 */
sealed class OpenShiftResult {
    data class Opened(val cashupId: Long, val toast: Toast) : OpenShiftResult() {
        companion object
    }

    /** The open was refused; re-render with this form. */
    data class Refused(val form: OpeningForm) : OpenShiftResult() {
        companion object
    }

    /**
     * Empty companion object exists so extension functions can be called as
     * OpenShiftResult.name().
     */
    companion object
}
