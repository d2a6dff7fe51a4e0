/*
 * Checkbox listener that ignores the checked value and toggles this id.
 */
package com.obrevik.posv3.ui.common

internal class CardToggleListener(private val selection: ListSelection, private val id: Long) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) = selection.toggle(id)
}
