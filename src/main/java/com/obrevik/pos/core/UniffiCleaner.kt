package com.obrevik.pos.core

internal interface UniffiCleaner {
    interface Cleanable {
        fun clean()
    }

    /**
     * TrainingSession keeps the returned Cleanable and calls clean() once its call count reaches
     * 0.
     */
    fun register(value: Any, cleanUpTask: java.lang.Runnable): UniffiCleaner.Cleanable

    companion object
}
