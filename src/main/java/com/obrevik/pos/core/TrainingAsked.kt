package com.obrevik.pos.core

/** Outcome of a training request: either sent or rejected with field errors. */
sealed class TrainingAsked {
    /**
     * Only Sent and Invalid exist, so a when over TrainingAsked needs no else.
     */
    data class Sent(val request: TrainingRequest) : TrainingAsked() {
        companion object
    }

    data class Invalid(val errors: List<TrainingFieldError>) : TrainingAsked() {
        companion object
    }

    companion object
}
