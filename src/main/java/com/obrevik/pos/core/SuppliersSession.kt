package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Wraps a native handle. The call counter starts at 1 for the owner, and the handle is freed when
 * it reaches zero, after destroy and after every in-flight call.
 */
open class SuppliersSession: Disposable, AutoCloseable, SuppliersSessionInterface
{

    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // If the object becomes unreachable without destroy, the cleaner runs UniffiCleanAction to
        // free the handle.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    // Handle 0 with no cleaner means nothing is ever freed, and any method call throws
    // InternalException from uniffiCloneHandle.
    constructor(noHandle: NoHandle) {
        this.handle = 0
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    private val callCounter = AtomicLong(1)

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Synchronized, though destroy is already single-shot through its compare-and-set.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Example: the count is 1, a call raises it to 2, destroy drops it to 1, and the free happens
    // when the call ends at 0.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (!this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block gets a fresh clone from the native side, not the stored handle.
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
                UniffiLib.uniffi_rpos_core_fn_free_supplierssession(handle, status)
            }
        }
    }

    fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_rpos_core_fn_clone_supplierssession(handle, status)
        }
    }

    @Throws(PosException::class)
    override fun `delete`(`supplierIds`: List<Long>): SuppliersDeleted {
            // Lifting runs after callWithHandle has released its count, and a native error
            // surfaces as PosException before any lifting.
            return FfiConverterTypeSuppliersDeleted.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_supplierssession_delete(
        it,
        FfiConverterSequenceLong.lower(`supplierIds`),
        
        _status)
}
    }
                )
    }
    

    // A null supplierId is lowered as an absent optional.
    @Throws(PosException::class)
    override fun `form`(`supplierId`: kotlin.Long?): SupplierForm {
            return FfiConverterTypeSupplierForm.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_supplierssession_form(
        it,
        FfiConverterOptionalLong.lower(`supplierId`),
        
        _status)
}
    }
                )
    }
    

    @Throws(PosException::class)
    override fun `list`(`query`: SuppliersQuery): SuppliersList {
            return FfiConverterTypeSuppliersList.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_supplierssession_list(
        it,
        FfiConverterTypeSuppliersQuery.lower(`query`),
        
        _status)
}
    }
                )
    }
    

    @Throws(PosException::class)
    override fun `save`(`supplierId`: kotlin.Long?, `fields`: SupplierFields): SupplierSaved {
            return FfiConverterTypeSupplierSaved.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_supplierssession_save(
        it,
        FfiConverterOptionalLong.lower(`supplierId`),FfiConverterTypeSupplierFields.lower(`fields`),
        
        _status)
}
    }
                )
    }
    

    @Throws(PosException::class)
    override fun `screen`(): SuppliersScreen {
            return FfiConverterTypeSuppliersScreen.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_supplierssession_screen(
        it,
        
        _status)
}
    }
                )
    }
    
    companion object
    
}
