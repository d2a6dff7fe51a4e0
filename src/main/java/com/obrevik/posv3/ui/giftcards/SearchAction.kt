/*
 * Suspending callback forwarding its fixed query string to model.search; the scope is unused.
 */
package com.obrevik.posv3.ui.giftcards

import kotlinx.coroutines.CoroutineScope

private class SearchAction(private val model: GiftcardsModel, private val query: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { model.search(query) }
}
