package com.obrevik.pos.core

/**
 * The expenses list, form and supplier suggestions. Calls that read or change data take `now` from the caller.
 */
public interface ExpensesSessionInterface {
    /** The expenses page layout. */
    fun screen(now: String): ExpensesScreen

    /** One page of expenses for the query. */
    fun list(query: ExpensesQuery, now: String): ExpensesList

    /** The form for an expense; null opens a new one. */
    fun form(expenseId: Long?, now: String): ExpenseForm

    /** Save an expense; null adds a new one. */
    fun save(expenseId: Long?, fields: ExpenseFields, now: String): ExpenseSaved

    fun delete(expenseIds: List<Long>, now: String): ExpensesDeleted

    fun restore(expenseIds: List<Long>, now: String): ExpensesDeleted

    /** Suppliers matching a typed term. */
    fun suggestSuppliers(term: String): List<SupplierChoice>

    companion object
}
