/*
 * Mutable record of a name, text quantity, amount and tip, plus a numeric width.
 */
package com.obrevik.pos.core

data class HomeBar (
    var name: String,
    var quantity: String,
    var amount: String,
    var width: Double,
    var tip: String
) {
    companion object
}
