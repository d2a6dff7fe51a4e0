/*
 * Suspending callback passing its fixed id list, unchanged, to model.delete; the scope argument is
 * ignored.
 */
package com.obrevik.posv3.ui.giftcards

import kotlinx.coroutines.CoroutineScope

private class DeleteAction(private val model: GiftcardsModel, private val ids: List<Long>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { model.delete(ids) }
}
