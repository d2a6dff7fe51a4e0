/*
 * Holds a success flag and a list of WordPart pieces, both mutable.
 */
package com.obrevik.pos.core

data class Toast (
    var `success`: kotlin.Boolean, 
    var `parts`: List<WordPart>
) {
    companion object
}
