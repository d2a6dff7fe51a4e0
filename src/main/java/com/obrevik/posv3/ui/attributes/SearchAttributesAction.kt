/*
 * Holds a query string and forwards it unchanged to model.search from a suspending invoke.
 */
package com.obrevik.posv3.ui.attributes

internal class SearchAttributesAction(
    private val model: AttributesModel,
    private val query: String,
) {
    suspend operator fun invoke() {
        model.search(query)
    }
}
