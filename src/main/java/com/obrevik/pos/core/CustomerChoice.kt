package com.obrevik.pos.core

/** A pickable customer: id plus display label. */
data class CustomerChoice(var personId: Long, var label: String) {
    /**
     * Equality compares both personId and label, not the id alone.
     */
    companion object
}
