/*
 * Suspending lookup that passes each query to model.suggestCustomers and returns that option list
 * directly.
 */
package com.obrevik.posv3.ui.giftcards

import com.obrevik.posv3.ui.common.Option

private class SuggestCustomersRef(private val model: GiftcardsModel) : suspend (String) -> List<Option<String>> {
    override suspend operator fun invoke(query: String) = model.suggestCustomers(query)
}
