/*
 * Bundles a Long done value with a Toast in one mutable data class.
 */
package com.obrevik.pos.core

data class AttributesDone(
    var done: Long,
    var toast: Toast
) {
    companion object
}
