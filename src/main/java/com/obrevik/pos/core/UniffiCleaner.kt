package com.obrevik.pos.core

interface UniffiCleaner {
    interface Cleanable {
        fun clean()
    }

    /**
     * TrainingSession keeps the returned Cleanable and calls clean() once its call count reaches
     * 0.
     */
    fun register(value: Any, cleanUpTask: java.lang.Runnable): UniffiCleaner.Cleanable

    companion object {
        // java.lang.ref.Cleaner is on every JVM this runs on (and Android API 33+).
        internal fun create(): UniffiCleaner = JavaLangRefCleaner()
    }
}
