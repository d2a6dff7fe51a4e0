package com.obrevik.pos.core

/** A pickable ATC choice. */
data class AtcChoice(var code: String, var rateText: String, var kindKey: String, var payeeKey: String) {
    /**
     * Empty companion allows AtcChoice.Companion extensions; equality compares all four strings.
     */
    companion object
}
