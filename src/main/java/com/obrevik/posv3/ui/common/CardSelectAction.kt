/*
 * Turns selection mode on and ticks this id, adding it only if absent.
 */
package com.obrevik.posv3.ui.common

internal class CardSelectAction(private val selection: ListSelection, private val id: Long) : () -> Unit {
    override fun invoke() {
        selection.selecting = true
        if (!selection.ticked.contains(id)) selection.ticked.add(id)
    }
}
