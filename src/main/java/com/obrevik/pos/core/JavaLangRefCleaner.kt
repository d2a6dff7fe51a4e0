package com.obrevik.pos.core

import java.lang.ref.Cleaner

/**
 * The JVM implementation: a thin wrapper around `java.lang.ref.Cleaner`.
 */
internal class JavaLangRefCleaner : UniffiCleaner {
    
    /**
     * Cleaner.create() starts its own thread, which all registrations here share.
     */
    val cleaner = Cleaner.create()
    
    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable {
        val cleanable = cleaner.register(value, cleanUpTask)
        return JavaLangRefCleanable(cleanable)
    }
}
