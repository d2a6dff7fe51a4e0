/*
 * Mutable record of string keys, module, url and icon, plus a Long count.
 */
package com.obrevik.pos.core

data class HomeCheckLine (
    var lineKey: String,
    var count: Long,
    var buttonKey: String,
    var module: String,
    var url: String,
    var icon: String
) {
    companion object
}
