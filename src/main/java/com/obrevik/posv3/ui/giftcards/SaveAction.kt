/*
 * Suspending callback passing the captured editor state to model.save; the scope argument is
 * ignored.
 */
package com.obrevik.posv3.ui.giftcards

import kotlinx.coroutines.CoroutineScope

private class SaveAction(private val model: GiftcardsModel, private val e: GiftcardEditorState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { model.save(e) }
}
