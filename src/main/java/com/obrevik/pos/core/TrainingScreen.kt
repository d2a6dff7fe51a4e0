/*
 * Mutable data class returned by TrainingSession's readList and screen; only form defaults to
 * null.
 */
package com.obrevik.pos.core

data class TrainingScreen(
    var open: TrainingRequest? , 
    var earlier: List<TrainingRequest> , 
    var card: HomeTraining? , 
    var form: TrainingForm? = null , 
) {
    companion object
}
