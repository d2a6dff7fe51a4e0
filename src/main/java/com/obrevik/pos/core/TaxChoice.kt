/*
 * Pairs a stored value string with a labelKey, compared by both fields.
 */
package com.obrevik.pos.core

data class TaxChoice(var value: String, var labelKey: String) {
    companion object
}
