package com.obrevik.posv3.ui.receiving

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obrevik.pos.core.ReceivingLineEdit
import com.obrevik.pos.core.ReceivingScreenLine

/**
 * Editable inputs for one receiving line, seeded from what was drawn. `carryFrom` keeps what was
 * typed across a redraw, and `changed()` tells whether there is typing not yet sent.
 */
class LineFields(val drawn: ReceivingScreenLine) {
    var packs by mutableStateOf(drawn.quantityInput)
    var cost by mutableStateOf(drawn.costInput)
    var srp by mutableStateOf(drawn.srpInput)
    var pack by mutableStateOf(drawn.pack)
    var serial by mutableStateOf(drawn.serialNumber)
    var expiry by mutableStateOf(drawn.expiry)

    /** Set once the line has been sent; a sent line no longer counts as changed. */
    private var sent = false

    /**
     * Serial and expiry count only on serialized lines. After markSent, this always returns false.
     */
    fun changed(d: ReceivingScreenLine = drawn) =
        !sent &&
            (packs != d.quantityInput ||
                cost != d.costInput ||
                srp != d.srpInput ||
                pack != d.pack ||
                (d.isSerialized && (serial != d.serialNumber || expiry != d.expiry)))

    fun markSent() {
        sent = true
    }

    /**
     * Example: cost was drawn as 10 and typed as 12. If the redraw still says 10, 12 is kept. If
     * it says 11, this line keeps its own value.
     */
    fun carryFrom(before: LineFields) {
        val pd = before.drawn
        packs = carryFromKeep(before.packs, pd.quantityInput, drawn.quantityInput, packs)
        cost = carryFromKeep(before.cost, pd.costInput, drawn.costInput, cost)
        srp = carryFromKeep(before.srp, pd.srpInput, drawn.srpInput, srp)
        pack = carryFromKeep(before.pack, pd.pack, drawn.pack, pack)
        serial = carryFromKeep(before.serial, pd.serialNumber, drawn.serialNumber, serial)
        expiry = carryFromKeep(before.expiry, pd.expiry, drawn.expiry, expiry)
    }

    // Keeps the earlier typing when it differed from its drawn value and the drawn value did not move.
    private fun carryFromKeep(before: String, priorValue: String, newValue: String, current: String) =
        if (before != priorValue && newValue == priorValue) before else current

    /**
     * Builds the edit against d, so a newer drawn line can stand in for the seed.
     */
    fun form(d: ReceivingScreenLine = drawn): ReceivingLineEdit =
        ReceivingService.lineForm(d, packs, cost, srp, pack, serial, expiry)
}
