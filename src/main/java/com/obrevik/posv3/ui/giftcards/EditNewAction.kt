/*
 * Suspending callback calling model.edit with null instead of an id; the scope goes unused.
 */
package com.obrevik.posv3.ui.giftcards

import kotlinx.coroutines.CoroutineScope

private class EditNewAction(private val model: GiftcardsModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { model.edit(null) }
}
