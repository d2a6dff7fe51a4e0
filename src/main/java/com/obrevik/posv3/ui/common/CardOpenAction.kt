/*
 * Card click handler: in selection mode it toggles the card's id; otherwise it passes the row to
 * onOpen.
 */
package com.obrevik.posv3.ui.common

internal class CardOpenAction(
    private val selection: ListSelection,
    private val id: Long,
    private val onOpen: (Any?) -> Unit,
    private val row: Any?
) : () -> Unit {
    override fun invoke() {
        when {
            selection.selecting -> selection.toggle(id)
            else -> onOpen(row)
        }
    }
}
