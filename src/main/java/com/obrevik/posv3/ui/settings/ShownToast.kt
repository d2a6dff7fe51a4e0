package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsToast

/** A toast pinned to the moment it arrived: the serial keeps two
 *  identical messages distinct. */
data class ShownToast(val kind: String, val message: String, val serial: Long = System.nanoTime()) {
    companion object {
        /**
         * Equal kind and message still compare unequal through serial.
         */
        fun of(t: SettingsToast) = ShownToast(t.kind, t.message)
    }
}
