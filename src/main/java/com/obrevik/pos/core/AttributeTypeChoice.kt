/*
 * Holds one choice entry with a string index, a name and a shown flag.
 */
package com.obrevik.pos.core

data class AttributeTypeChoice(
    var index: String,
    var name: String,
    var shown: Boolean
) {
    companion object
}
