/*
 * Pairs a ReceivingMode with a label key string; both fields are mutable.
 */
package com.obrevik.pos.core

data class ReceivingModeOption(var mode: ReceivingMode, var labelKey: String) {
    companion object
}
