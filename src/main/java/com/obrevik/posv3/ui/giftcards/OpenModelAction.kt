/*
 * Suspending callback that calls open on the held model and ignores its scope argument.
 */
package com.obrevik.posv3.ui.giftcards

import kotlinx.coroutines.CoroutineScope

private class OpenModelAction(private val model: GiftcardsModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { model.open() }
}
