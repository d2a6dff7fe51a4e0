/*
 * Suspend function object; each invoke runs model.saveGcash and suspends until it returns.
 */
package com.obrevik.posv3.ui.refer

internal class ReferPageSaveGcash(
    private val model: ReferModel,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        model.saveGcash()
    }
}
