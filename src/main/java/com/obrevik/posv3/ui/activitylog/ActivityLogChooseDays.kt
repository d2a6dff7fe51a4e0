/*
 * Suspendable action that ignores its coroutine scope and passes the from and to strings to the
 * model's chooseDays.
 */
package com.obrevik.posv3.ui.activitylog

import kotlinx.coroutines.CoroutineScope

internal class ActivityLogChooseDays(
    private val model: ActivityLogModel,
    private val from: String,
    private val to: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.chooseDays(from, to)
    }
}
