/*
 * Mutable data class for one suspended sale; customer and employee ids and names may be null,
 * while comment and table are always non-null strings.
 */
package com.obrevik.pos.core

@Suppress("RedundantVisibilityModifier")
public data class SuspendedSale (
    var `saleId`: kotlin.Long, 
    var `saleType`: kotlin.Long, 
    var `document`: kotlin.String, 
    var `saleTime`: kotlin.String, 
    var `customerId`: kotlin.Long?, 
    var `customerName`: kotlin.String?, 
    var `employeeId`: kotlin.Long?, 
    var `employeeName`: kotlin.String?, 
    var `comment`: kotlin.String, 
    var `table`: kotlin.String
) {
    
    companion object
}
