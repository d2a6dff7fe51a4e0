/*
 * Mutable data class pairing suspended sales with a showTables flag.
 */
package com.obrevik.pos.core

@Suppress("RedundantVisibilityModifier")
public data class SuspendedList (
    var `sales`: List<SuspendedSale>, 
    var `showTables`: kotlin.Boolean
) {
    
    companion object
}
