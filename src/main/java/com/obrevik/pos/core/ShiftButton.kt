package com.obrevik.pos.core

/** The shift button: whether it closes the shift, the shift it acts on, and the cashup
 *  it belongs to, if any. */
data class ShiftButton(
    var closing: Boolean,
    var shift: Long,
    var cashupId: Long?,
) {
    /**
     * Extensions on ShiftButton.Companion, called as ShiftButton.name(), need this object.
     */
    companion object
}
