/*
 * Suspending callback forwarding its fixed sort key to model.sort; the scope argument is ignored.
 */
package com.obrevik.posv3.ui.giftcards

import kotlinx.coroutines.CoroutineScope

private class SortAction(private val model: GiftcardsModel, private val sortKey: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { model.sort(sortKey) }
}
