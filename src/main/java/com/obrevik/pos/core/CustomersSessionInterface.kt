/*
 * Declares the five customer operations that CustomersSession implements by forwarding each one to
 * the native core.
 */
package com.obrevik.pos.core

interface CustomersSessionInterface
{
    fun delete(personIds: List<Long>): CustomersDeleted
    
    fun form(personId: Long?, now: String): CustomerForm
    
    fun list(query: CustomersQuery): CustomersList
    
    fun save(personId: Long?, fields: CustomerFields, now: String): CustomerSaved
    
    fun screen(): CustomersScreen
    
    companion object
}
