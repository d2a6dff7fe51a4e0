package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class ReferSession: Disposable, AutoCloseable, ReferSessionInterface {

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    /**
     * Starts at 1 for the owner's own reference. destroy removes that reference and each running
     * call adds one. Whoever brings the count to 0 runs the clean, so the native object is freed
     * once, after the last call ends. Example: one call in flight makes it 2, destroy drops it to
     * 1, and the call's finally reaches 0 and frees.
     */
    private val callCounter = AtomicLong(1L)

    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // The action holds only the handle, so registering it does not keep this object reachable.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * @suppress
     * This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        // Handle 0 marks the fake object, and both the clean action and uniffiCloneHandle check
        // for it.
        this.handle = 0L
        this.cleanable = null
    }

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    /**
     * destroy already runs only once through compareAndSet, so repeated close calls do nothing
     * more.
     */
    @Synchronized
    override fun close() {
        this.destroy()
    }

    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            // Stops c + 1 from wrapping to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The clone is taken only after the increment, so the stored handle cannot be freed
            // while it is copied.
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
            if (handle == 0L) {
                // Fake object created with `NoHandle`, don't try to free.
                return
            }
            uniffiRustCall { status ->
                UniffiLib.uniffi_rpos_core_fn_free_refersession(handle, status)
            }
        }
    }

    fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        return uniffiRustCall() { status ->
            // Needs to be called with the uniffiRustCallStatus parameter passed
            UniffiLib.uniffi_rpos_core_fn_clone_refersession(handle, status)
        }
    }

    // No primary constructor declared for this class.

    /**
     * Is the GCash form ready to submit? Returns the errors found in
     * its fields.
     */
    override fun checkGcash(`fields`: ReferGcashFields): List<FieldError> {
        // An empty list means no field errors were found. This call has no PosException handler.
        return FfiConverterSequenceTypeFieldError.lift(callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_refersession_check_gcash(
        it,
        FfiConverterTypeReferGcashFields.lower(`fields`),_status)
}
})
    }
    
    /**
     * The signed GCash save request for the client to send.
     */
    @Throws(PosException::class)
    override fun gcashRequest(`fields`: ReferGcashFields, `unixNow`: kotlin.Long): OfficeRequest {
        return FfiConverterTypeOfficeRequest.lift(callWithHandle {
    uniffiRustCallWithError(PosException.ErrorHandler) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_refersession_gcash_request(
        it,
        FfiConverterTypeReferGcashFields.lower(`fields`),
        FfiConverterLong.lower(`unixNow`),_status)
}
})
    }
    
    /**
     * The signed page request for the client to send.
     */
    @Throws(PosException::class)
    override fun pageRequest(`unixNow`: kotlin.Long): OfficeRequest {
        return FfiConverterTypeOfficeRequest.lift(callWithHandle {
    uniffiRustCallWithError(PosException.ErrorHandler) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_refersession_page_request(
        it,
        FfiConverterLong.lower(`unixNow`),_status)
}
})
    }
    
    /**
     * Finish the GCash save from the client's receipt.
     */
    @Throws(PosException::class)
    override fun readGcash(`status`: kotlin.UShort, `body`: kotlin.String): ReferGcashSaved {
        // status and body pass through unchanged, and a failure comes back as PosException.
        return FfiConverterTypeReferGcashSaved.lift(callWithHandle {
    uniffiRustCallWithError(PosException.ErrorHandler) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_refersession_read_gcash(
        it,
        FfiConverterUShort.lower(`status`),
        FfiConverterString.lower(`body`),_status)
}
})
    }
    
    /**
     * Turn the client's receipt into the whole page.
     */
    @Throws(PosException::class)
    override fun readPage(`status`: kotlin.UShort, `body`: kotlin.String): ReferPage {
        return FfiConverterTypeReferPage.lift(callWithHandle {
    uniffiRustCallWithError(PosException.ErrorHandler) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_refersession_read_page(
        it,
        FfiConverterUShort.lower(`status`),
        FfiConverterString.lower(`body`),_status)
}
})
    }
    
    

    
    companion object
    
}
