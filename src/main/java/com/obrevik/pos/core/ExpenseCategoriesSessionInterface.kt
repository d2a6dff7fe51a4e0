package com.obrevik.pos.core

/**
 * The expense categories list and form.
 */
public interface ExpenseCategoriesSessionInterface {
    /** The expense categories page layout. */
    fun screen(): ExpenseCategoriesScreen

    /** One page of categories for the query. */
    fun list(query: ExpenseCategoriesQuery): ExpenseCategoriesList

    /** The form for a category; null opens a new one. */
    fun form(expenseCategoryId: Long?): ExpenseCategoryForm

    /** Save a category; null adds a new one. */
    fun save(expenseCategoryId: Long?, fields: ExpenseCategoryFields): ExpenseCategorySaved

    fun delete(expenseCategoryIds: List<Long>): ExpenseCategoriesDeleted

    companion object
}
