/*
 * Like the find-field callback, invoking it only clears the model's find.
 */
package com.obrevik.posv3.ui.reports

private class TilesClearFindAction(private val model: ReportsModel) : () -> Unit {
    override fun invoke() = model.clearFind()
}
