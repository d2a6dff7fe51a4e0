package com.obrevik.posv3.ui.cashups

/**
 * The pane Cashups is showing right now.
 */
sealed interface CashupsView {
    /** The main pane. */
    data object Main : CashupsView

    /** The readings pane. */
    data class Readings(val z: Boolean) : CashupsView

    /** A cashup's closing slip, [cashupId] names the cashup. */
    data class Slip(val cashupId: Long) : CashupsView
}
