/*
 * Groups a person id, two Long fields and a usable flag, all mutable.
 */
package com.obrevik.pos.core

data class OfflinePerson (
    var `personId`: kotlin.Long, 
    var `signedInAt`: kotlin.Long, 
    var `expiresAt`: kotlin.Long, 
    var `usable`: kotlin.Boolean
) {
    
    companion object
}
