/*
 * Calls the stored callback once for each Unit value emitted to it by a collected flow.
 */
package com.obrevik.posv3.ui

import kotlinx.coroutines.flow.FlowCollector

private class SignOutCollector(
    private val onSignOut: () -> Unit,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) = onSignOut()
}
