/*
 * Suspending wrapper that hands the chosen branch string to the model's chooseBranch.
 */
package com.obrevik.posv3.ui.cashups

private suspend fun cashupsChooseBranch(model: CashupsModel, value: String) { model.chooseBranch(value) }
