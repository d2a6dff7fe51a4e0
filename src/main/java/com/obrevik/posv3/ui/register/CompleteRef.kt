/*
 * Wraps a RegisterModel as a no-argument callback that runs complete.
 */
package com.obrevik.posv3.ui.register

private class CompleteRef(private val model: RegisterModel) : () -> Unit {
    override fun invoke() {
        model.complete()
    }
}
