/*
 * Suspending extension that returns suggestItems' id-keyed options for the query unchanged.
 */
package com.obrevik.posv3.ui.itemkits

import com.obrevik.posv3.ui.common.Option

suspend fun ItemKitsModel.suggestItemKits(query: String): List<Option<Long>> {
    return suggestItems(query)
}
