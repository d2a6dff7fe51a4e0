/*
 * Suspends the caller until the given model's load call returns.
 */
package com.obrevik.posv3.ui.training

suspend fun loadTraining(model: TrainingModel) {
    model.load()
}
