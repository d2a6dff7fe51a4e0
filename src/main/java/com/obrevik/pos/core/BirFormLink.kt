package com.obrevik.pos.core

/**
 * Link to a BIR form, with its title key and whether it opens in the app.
 */

data class BirFormLink (
    var `path`: kotlin.String, 
    var `form`: kotlin.String, 
    var `titleKey`: kotlin.String, 
    var `inApp`: kotlin.Boolean
) {
    /**
     * An empty companion object lets extensions add type-level members.
     */
    companion object
}
