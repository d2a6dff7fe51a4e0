/*
 * Suspending callback capturing one list row and passing its giftcardId to model.edit; the scope
 * is unused.
 */
package com.obrevik.posv3.ui.giftcards

import com.obrevik.pos.core.GiftcardListRow
import kotlinx.coroutines.CoroutineScope

private class EditRowAction(private val model: GiftcardsModel, private val row: GiftcardListRow) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { model.edit(row.giftcardId) }
}
