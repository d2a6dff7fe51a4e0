/*
 * Suspend function object that calls model.load once per invocation.
 */
package com.obrevik.posv3.ui.refer

internal class ReferPageLoadFirst(
    private val model: ReferModel,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        model.load()
    }
}
