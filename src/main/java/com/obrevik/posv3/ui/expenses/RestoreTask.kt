/*
 * Binds a list of ids to a suspending model restore call.
 */
package com.obrevik.posv3.ui.expenses

internal class RestoreTask(
    private val model: ExpensesModel,
    private val ids: List<Long>
) {
    suspend operator fun invoke() {
        model.restore(ids)
    }
}
