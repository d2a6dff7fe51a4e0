/*
 * Wraps the model's clearFind call as a reusable no-argument callback.
 */
package com.obrevik.posv3.ui.reports

private class FindFieldClearFind(private val model: ReportsModel) : () -> Unit {
    override fun invoke() = model.clearFind()
}
