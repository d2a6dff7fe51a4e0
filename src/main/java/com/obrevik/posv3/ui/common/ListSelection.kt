package com.obrevik.posv3.ui.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The rows a clerk has ticked, and whether a selection is started.
 */
class ListSelection {
    /** The ticked ids, in the order they were ticked. */
    val ticked = mutableStateListOf<Long>()

    /** "Select" was pressed and not yet left. */
    var selecting by mutableStateOf(false)

    /**
     * Ticking an already ticked id removes it, so toggle never adds a duplicate; other ids keep
     * their tick order.
     */
    fun toggle(id: Long) { if (id in ticked) ticked.remove(id) else ticked.add(id) }

    /** Leaving selection drops the ticks. */
    fun clear() { ticked.clear(); selecting = false }
}
