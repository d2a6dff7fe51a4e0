/*
 * Function object that, when called, writes its row into the shared acting state.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.runtime.MutableState

internal class CardActingSetter(private val row: Any?, private val acting: MutableState<Any?>) : () -> Unit {
    override fun invoke() {
        acting.value = row
    }
}
