/*
 * Runs the same model load call as loadTraining, suspending until done.
 */
package com.obrevik.posv3.ui.training

suspend fun loadTrainingAgain(model: TrainingModel) {
    model.load()
}
