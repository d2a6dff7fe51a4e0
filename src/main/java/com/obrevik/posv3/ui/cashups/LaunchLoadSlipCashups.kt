/*
 * Starts loadSlipCashups in a new coroutine on the main dispatcher and returns at once, without
 * waiting for the load to finish.
 */
package com.obrevik.posv3.ui.cashups

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

fun launchLoadSlipCashups(scope: CoroutineScope, main: MainCoroutineDispatcher, model: CashupsModel, view: CashupsView) {
    scope.launch(main) { loadSlipCashups(model, view) }
}
