/*
 * Holds four mutable strings; data-class equality compares all four.
 */
package com.obrevik.pos.core

data class OfficeRequest (
    var `method`: kotlin.String, 
    var `path`: kotlin.String, 
    var `body`: kotlin.String, 
    var `person`: kotlin.String
) {
    
    companion object
}
