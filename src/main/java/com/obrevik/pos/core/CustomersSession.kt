/*
 * Forwards customer operations (delete, form, list, save, screen) to the native core library
 * through one native handle. Each call lowers its Kotlin arguments with the FfiConverter objects,
 * runs the native function inside callWithHandle with a cloned handle, and lifts the result into a
 * Kotlin type; errors go through PosException.ErrorHandler. Lifetime is tracked by a call counter
 * that starts at one: destroy or close releases that initial count, each running call holds one
 * more, and whichever decrement reaches zero runs clean(). Objects built with NoHandle hold handle
 * 0 and are never freed.
 */
package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class CustomersSession: Disposable, AutoCloseable, CustomersSessionInterface
{

    // Registers a UniffiCleanAction with the shared cleaner, and keeps the returned Cleanable so
    // that destroy or callWithHandle can run it.
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    // No cleanable is registered, so every later cleanable?.clean() call is skipped.
    internal constructor(noHandle: NoHandle) {
        this.handle = 0L
        this.cleanable = null
    }

    // Gets a fresh handle from the native side for each call; handle 0 cannot be cloned, so
    // NoHandle objects fail here on any method call.
    fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_rpos_core_fn_clone_customerssession(handle, status)
        }
    }

    // A handle of 0 marks an object built with the NoHandle constructor.
    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    override fun destroy() {
        // Only allow a single call to this method. 
        if (this.wasDestroyed.compareAndSet(false, true)) { 
            // This decrement always matches the initial count of one. 
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Delegates to destroy, whose compare-and-set already makes repeated calls a no-op.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Trace: the counter is 1, a call raises it to 2, destroy runs meanwhile and drops it to 1,
    // then the call's finally drops it to 0 and runs clean(), so the handle is never freed
    // mid-call.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R
    {
        // Check and increment the call counter, to keep the object alive. 
        // This needs a compare-and-set retry loop in case of concurrent updates. 
        do {
            // 0 means destroy already released the last count and clean() ran; refusing
            // Long.MAX_VALUE stops the increment from wrapping negative.
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently. 
        try {
            // The block receives the cloned handle, not this.handle.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above. 
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }
    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // The initial 1 is the object's own reference, which only destroy releases.
    private val callCounter: AtomicLong = AtomicLong(1L)

    // The person ids are lowered as one sequence, and the result is lifted into CustomersDeleted.
    @Throws(PosException::class)
    override fun delete(personIds: List<Long>): CustomersDeleted =
            callWithHandle {
                    uniffiRustCallWithError(PosException.ErrorHandler) {
                        _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_customerssession_delete(
                        it, 
                        FfiConverterSequenceLong.lower(personIds),_status)
                }
            }.let {
                FfiConverterTypeCustomersDeleted.lift(it)
            }
    
    // A null personId is lowered as an absent optional; now is passed through as a plain string.
    @Throws(PosException::class)
    override fun form(personId: Long?, now: String): CustomerForm =
            callWithHandle {
                    uniffiRustCallWithError(PosException.ErrorHandler) {
                        _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_customerssession_form(
                        it, 
                        FfiConverterOptionalLong.lower(personId),FfiConverterString.lower(now),_status)
                }
            }.let {
                FfiConverterTypeCustomerForm.lift(it)
            }
    
    // The whole query is lowered as one CustomersQuery value.
    @Throws(PosException::class)
    override fun list(query: CustomersQuery): CustomersList =
            callWithHandle {
                    uniffiRustCallWithError(PosException.ErrorHandler) {
                        _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_customerssession_list(
                        it, 
                        FfiConverterTypeCustomersQuery.lower(query),_status)
                }
            }.let {
                FfiConverterTypeCustomersList.lift(it)
            }
    
    // The arguments are lowered in the order personId, fields, now, to match the native function's
    // parameters.
    @Throws(PosException::class)
    override fun save(personId: Long?, fields: CustomerFields, now: String): CustomerSaved =
            callWithHandle {
                    uniffiRustCallWithError(PosException.ErrorHandler) {
                        _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_customerssession_save(
                        it, 
                        FfiConverterOptionalLong.lower(personId),FfiConverterTypeCustomerFields.lower(fields),FfiConverterString.lower(now),_status)
                }
            }.let {
                FfiConverterTypeCustomerSaved.lift(it)
            }
    
    // Only the handle is sent, and the result is lifted into the screen settings.
    @Throws(PosException::class)
    override fun screen(): CustomersScreen =
            callWithHandle {
                    uniffiRustCallWithError(PosException.ErrorHandler) {
                        _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_customerssession_screen(
                        it, _status)
                }
            }.let {
                FfiConverterTypeCustomersScreen.lift(it)
            }
    
    
    
    // Frees the native object when the cleaner runs, skipping handle 0.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0L) {
                // Fake object created with `NoHandle`, don't try to free.
                return
            }
            uniffiRustCall { status ->
                UniffiLib.uniffi_rpos_core_fn_free_customerssession(handle, status)
            }
        }
    }

    companion object;

    

}
