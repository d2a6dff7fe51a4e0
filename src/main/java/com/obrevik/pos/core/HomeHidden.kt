/*
 * Mutable record pairing a hidden flag with a toastKey string.
 */
package com.obrevik.pos.core

data class HomeHidden (
    var hidden: Boolean,
    var toastKey: String
) {
    companion object
}
