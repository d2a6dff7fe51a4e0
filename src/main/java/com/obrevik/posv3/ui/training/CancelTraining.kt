/*
 * Cancels a training request by handing only its id to the model.
 */
package com.obrevik.posv3.ui.training

import com.obrevik.pos.core.TrainingRequest

suspend fun cancelTraining(model: TrainingModel, request: TrainingRequest) {
    model.cancel(request.id)
}
