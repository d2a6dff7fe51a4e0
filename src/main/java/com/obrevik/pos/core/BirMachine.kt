package com.obrevik.pos.core

/**
 * BIR machine entry: a machine id and its token.
 */

data class BirMachine (
    var `machineId`: kotlin.Long, 
    var `token`: kotlin.String
) {
    /**
     * An empty companion object lets extensions add type-level members.
     */
    companion object
}
