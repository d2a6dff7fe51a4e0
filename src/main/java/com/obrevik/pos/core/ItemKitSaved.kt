package com.obrevik.pos.core

/** Outcome of saving the item kit form. */
sealed class ItemKitSaved {
    /**
     * A successful save reports the kit's id along with a toast.
     */
    data class Saved(val itemKitId: Long, val toast: Toast) : ItemKitSaved() {
        companion object
    }

    /**
     * A refused save hands back the form; unlike Saved, its toast may be null.
     */
    data class Refused(val form: ItemKitForm, val toast: Toast?) : ItemKitSaved() {
        companion object
    }

    companion object
}
