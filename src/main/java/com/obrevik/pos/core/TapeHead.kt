/*
 * Plain mutable record of eight non-null string fields with an empty companion object.
 */
package com.obrevik.pos.core

data class TapeHead(
    var name: String,
    var operated: String,
    var address: String,
    var tinLabel: String,
    var tin: String,
    var min: String,
    var sn: String,
    var terminal: String,
) {
    companion object
}
