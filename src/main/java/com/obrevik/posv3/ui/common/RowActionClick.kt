/*
 * Binds one row to its action, so invoking it calls onClick with that row.
 */
package com.obrevik.posv3.ui.common

internal class RowActionClick<Row>(
    private val action: RowAction<Row>,
    private val row: Row,
) : () -> Unit {
    override fun invoke() {
        action.onClick(row)
    }
}
