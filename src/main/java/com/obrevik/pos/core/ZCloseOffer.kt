/*
 * Groups a machine's id and name with a number, a text and two flags.
 */
package com.obrevik.pos.core

data class ZCloseOffer(
    var machineId: Long, var machineName: String, var z: Long, var fromText: String,
    var canClose: Boolean, var empty: Boolean,
) {
    companion object
}
