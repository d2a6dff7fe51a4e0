/*
 * Declares the five supplier operations that SuppliersSession implements, each forwarding its
 * arguments through callWithHandle to a native library call.
 */
package com.obrevik.pos.core

interface SuppliersSessionInterface {
    
    fun `delete`(`supplierIds`: List<Long>): SuppliersDeleted
    
    fun `form`(`supplierId`: kotlin.Long?): SupplierForm
    
    fun `list`(`query`: SuppliersQuery): SuppliersList
    
    fun `save`(`supplierId`: kotlin.Long?, `fields`: SupplierFields): SupplierSaved
    
    fun `screen`(): SuppliersScreen
    
    companion object
}
