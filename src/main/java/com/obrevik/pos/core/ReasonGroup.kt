/*
 * Groups ReasonChoice entries under a way string with their own labelKey.
 */
package com.obrevik.pos.core

data class ReasonGroup (
    var `way`: kotlin.String, 
    var `labelKey`: kotlin.String, 
    var `reasons`: List<ReasonChoice>
    
) {
    
    companion object
}
