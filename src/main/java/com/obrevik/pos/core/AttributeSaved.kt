/*
 * Represents a result as one of three sealed outcomes: Saved with a definition id, Refused with
 * the form, or Gone.
 */
package com.obrevik.pos.core

sealed class AttributeSaved {
    data class Saved(
        val definitionId: Long,
        val toast: Toast
    ) : AttributeSaved() {
        companion object
    }
    /**
     * Unlike the other outcomes, the toast here is nullable.
     */
    data class Refused(
        val form: AttributeForm,
        val toast: Toast?
    ) : AttributeSaved() {
        companion object
    }
    data class Gone(
        val toast: Toast
    ) : AttributeSaved() {
        companion object
    }
    companion object
}
