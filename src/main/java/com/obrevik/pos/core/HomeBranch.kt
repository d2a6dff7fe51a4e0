/*
 * Mutable record pairing a name with an amount kept as text.
 */
package com.obrevik.pos.core

data class HomeBranch (
    var name: String,
    var amount: String
) {
    companion object
}
