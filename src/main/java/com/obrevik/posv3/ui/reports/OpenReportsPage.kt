/*
 * Suspending wrapper that hands the context straight to the model's open call.
 */
package com.obrevik.posv3.ui.reports

import android.content.Context

private suspend fun OpenReportsPage(model: ReportsModel, context: Context) {
    model.open(context)
}
