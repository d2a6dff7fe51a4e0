package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Owns one native handle; callCounter starts at 1 for the object itself, and the handle is freed
 * when the count reaches 0.
 */
public open class AttributesSession: Disposable, AutoCloseable, AttributesSessionInterface
{

    @Suppress("UNUSED_PARAMETER")
    /**
     * @suppress
     */
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // The clean action holds only the handle, so registering it does not keep this object
        // reachable.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * @suppress
     *
     * This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        // Handle 0 marks a fake object; the clean action and uniffiCloneHandle both check for it.
        this.handle = 0
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    private val callCounter = AtomicLong(1)

    // Drops the object's own count; if calls are still running, the last one to finish frees the
    // handle instead.
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Repeated close calls are no-ops because destroy only acts on its first call.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Example: count 1, two concurrent calls make it 3, destroy makes it 2, and the second call to
    // finish brings it to 0 and frees.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero means already freed, so the count must never climb back from it.
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            // Prevents c + 1 from wrapping to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block gets a fresh clone of the handle, never the stored one.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0.toLong()) {
                // Fake object created with `NoHandle`, don't try to free.
                return;
            }
            uniffiRustCall(UniffiNullRustCallStatusErrorHandler) { status ->
                UniffiLib.uniffi_rpos_core_fn_free_attributessession(handle, status)
            }
        }
    }


    /**
     * @suppress
     */
    fun uniffiCloneHandle(): Long {
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_rpos_core_fn_clone_attributessession(handle, status)
        }
    }

    // Every method lowers its arguments, calls through a live handle, raises PosException on an
    // error status and lifts the result.
    @Throws(PosException::class)override fun `addValue`(`definitionId`: kotlin.Long, `value`: kotlin.String) : AttributeValues {
            return FfiConverterTypeAttributeValues.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_attributessession_add_value(
        it,
        FfiConverterLong.lower(`definitionId`),FfiConverterString.lower(`value`),
        _status)
}
    }
    )
    }
    
    
    // The whole id list is passed in one call, so an empty list still makes the call.
    @Throws(PosException::class)override fun `delete`(`definitionIds`: List<kotlin.Long>) : AttributesDone {
            return FfiConverterTypeAttributesDone.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_attributessession_delete(
        it,
        FfiConverterSequenceLong.lower(`definitionIds`),
        _status)
}
    }
    )
    }
    
    
    @Throws(PosException::class)override fun `form`(`definitionId`: kotlin.Long) : AttributeForm {
            return FfiConverterTypeAttributeForm.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_attributessession_form(
        it,
        FfiConverterLong.lower(`definitionId`),
        _status)
}
    }
    )
    }
    
    
    @Throws(PosException::class)override fun `list`(`query`: AttributesQuery) : AttributesList {
            return FfiConverterTypeAttributesList.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_attributessession_list(
        it,
        FfiConverterTypeAttributesQuery.lower(`query`),
        _status)
}
    }
    )
    }
    
    
    @Throws(PosException::class)override fun `removeValue`(`definitionId`: kotlin.Long, `value`: kotlin.String) : AttributeValues {
            return FfiConverterTypeAttributeValues.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_attributessession_remove_value(
        it,
        FfiConverterLong.lower(`definitionId`),FfiConverterString.lower(`value`),
        _status)
}
    }
    )
    }
    
    
    @Throws(PosException::class)override fun `restore`(`definitionIds`: List<kotlin.Long>) : AttributesDone {
            return FfiConverterTypeAttributesDone.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_attributessession_restore(
        it,
        FfiConverterSequenceLong.lower(`definitionIds`),
        _status)
}
    }
    )
    }
    
    
    @Throws(PosException::class)override fun `save`(`definitionId`: kotlin.Long, `fields`: AttributeFields) : AttributeSaved {
            return FfiConverterTypeAttributeSaved.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_attributessession_save(
        it,
        FfiConverterLong.lower(`definitionId`),FfiConverterTypeAttributeFields.lower(`fields`),
        _status)
}
    }
    )
    }
    
    
    @Throws(PosException::class)override fun `screen`() : AttributesScreen {
            return FfiConverterTypeAttributesScreen.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_attributessession_screen(
        it,
        
        _status)
}
    }
    )
    }
    
    

    companion object



}
