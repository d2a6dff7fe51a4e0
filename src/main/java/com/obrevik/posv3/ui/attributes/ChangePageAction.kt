/*
 * Holds a page number and forwards it unchanged to model.page from a suspending invoke.
 */
package com.obrevik.posv3.ui.attributes

internal class ChangePageAction(
    private val model: AttributesModel,
    private val page: Long,
) {
    suspend operator fun invoke() {
        model.page(page)
    }
}
