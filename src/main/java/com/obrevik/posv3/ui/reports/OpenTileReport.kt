/*
 * Callback that passes a tile's string key unchanged to the model's openReport.
 */
package com.obrevik.posv3.ui.reports

internal class OpenTileReport constructor(private val model: ReportsModel) : (String) -> Unit {
    override fun invoke(p1: String) {
        model.openReport(p1)
    }
}
