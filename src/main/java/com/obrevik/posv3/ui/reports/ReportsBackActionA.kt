/*
 * No-argument callback that does nothing but call the model's back.
 */
package com.obrevik.posv3.ui.reports

private class ReportsBackActionA(private val model: ReportsModel) : () -> Unit {
    override fun invoke() = model.back()
}
