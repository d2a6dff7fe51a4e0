package com.obrevik.pos.core

// A reference to a record by kind and id, with a short preview text.
data class MoveReference(
    var kind: kotlin.String, 
    var id: kotlin.Long, 
    var preview: kotlin.String
) {
    /**
     * The empty companion lets extension functions be declared on MoveReference.Companion.
     */
    companion object
}
