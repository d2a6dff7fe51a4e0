/*
 * Pairs a stored value with its display name, as for the hub's branch options.
 */
package com.obrevik.pos.core

data class Choice(
    var value: String,
    var name: String,
) {
    companion object
}
