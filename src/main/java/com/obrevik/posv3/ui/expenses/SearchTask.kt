/*
 * Binds one query string to a suspending model search call.
 */
package com.obrevik.posv3.ui.expenses

internal class SearchTask(
    private val model: ExpensesModel,
    private val query: String
) {
    suspend operator fun invoke() {
        model.search(query)
    }
}
