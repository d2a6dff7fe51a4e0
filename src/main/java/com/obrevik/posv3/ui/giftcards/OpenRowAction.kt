/*
 * Captures one list row and, when invoked, passes its giftcardId to model.edit, as EditRowAction
 * does.
 */
package com.obrevik.posv3.ui.giftcards

import com.obrevik.pos.core.GiftcardListRow
import kotlinx.coroutines.CoroutineScope

private class OpenRowAction(private val model: GiftcardsModel, private val row: GiftcardListRow) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { model.edit(row.giftcardId) }
}
