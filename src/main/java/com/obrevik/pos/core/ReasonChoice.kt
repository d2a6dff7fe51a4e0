/*
 * Pairs a reason code with its labelKey; ReasonGroup holds lists of these.
 */
package com.obrevik.pos.core

data class ReasonChoice (
    var `code`: kotlin.String, 
    var `labelKey`: kotlin.String
    
) {
    
    companion object
}
