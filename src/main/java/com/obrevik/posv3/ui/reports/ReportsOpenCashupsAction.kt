/*
 * No-argument callback that only calls the model's openCashups when invoked.
 */
package com.obrevik.posv3.ui.reports

private class ReportsOpenCashupsAction(private val model: ReportsModel) : () -> Unit {
    override fun invoke() = model.openCashups()
}
