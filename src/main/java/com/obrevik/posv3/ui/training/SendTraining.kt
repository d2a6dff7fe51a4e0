/*
 * Suspends the caller until the given model's send call returns.
 */
package com.obrevik.posv3.ui.training

suspend fun sendTraining(model: TrainingModel) {
    model.send()
}
