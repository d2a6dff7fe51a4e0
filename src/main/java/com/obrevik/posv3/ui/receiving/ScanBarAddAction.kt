/*
 * Hands each string it receives to ScanBarAdd, together with model and the typed text state.
 */
package com.obrevik.posv3.ui.receiving

import androidx.compose.runtime.MutableState

internal class ScanBarAddAction(
    private val model: ReceivingModel,
    private val typed: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(p0: String) {
        ScanBarAdd(model, typed, p0)
    }
}
