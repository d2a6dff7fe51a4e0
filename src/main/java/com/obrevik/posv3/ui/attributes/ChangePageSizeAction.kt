/*
 * Holds a page size and forwards it unchanged to model.pageSize from a suspending invoke.
 */
package com.obrevik.posv3.ui.attributes

internal class ChangePageSizeAction(
    private val model: AttributesModel,
    private val size: Long,
) {
    suspend operator fun invoke() {
        model.pageSize(size)
    }
}
