/*
 * Suspendable action that ignores its scope and hands its one string to the model's chooseRange.
 */
package com.obrevik.posv3.ui.activitylog

import kotlinx.coroutines.CoroutineScope

internal class ActivityLogChooseRange(
    private val model: ActivityLogModel,
    private val it: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.chooseRange(it)
    }
}
