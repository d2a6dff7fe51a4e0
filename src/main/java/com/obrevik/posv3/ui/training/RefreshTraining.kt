/*
 * Suspends the caller until the given model's refresh call returns.
 */
package com.obrevik.posv3.ui.training

suspend fun refreshTraining(model: TrainingModel) {
    model.refresh()
}
