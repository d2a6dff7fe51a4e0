/*
 * Suspending callback forwarding its fixed page number to model.page; the scope argument is
 * ignored.
 */
package com.obrevik.posv3.ui.giftcards

import kotlinx.coroutines.CoroutineScope

private class PageAction(private val model: GiftcardsModel, private val page: Long) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { model.page(page) }
}
