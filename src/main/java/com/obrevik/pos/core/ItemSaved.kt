/*
 * Models a save outcome as either Saved, with id, toast, next steps and an optional form, or
 * Refused, which returns the form.
 */
package com.obrevik.pos.core

sealed class ItemSaved {
    companion object

    data class Saved(
        val itemId: Long,
        val toast: Toast,
        val next: List<NextStep>,
        val nextForm: ItemForm?,
    ) : ItemSaved() {
        companion object
    }

    data class Refused(val form: ItemForm, val toast: Toast?) : ItemSaved() {
        companion object
    }
}
