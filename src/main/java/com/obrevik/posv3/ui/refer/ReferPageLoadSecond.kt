/*
 * Behaves like ReferPageLoadFirst: each invoke suspends on model.load.
 */
package com.obrevik.posv3.ui.refer

internal class ReferPageLoadSecond(
    private val model: ReferModel,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        model.load()
    }
}
