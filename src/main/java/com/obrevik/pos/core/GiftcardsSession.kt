/*
 * Wraps a native gift card session handle so Kotlin code can delete, load, list, save and search
 * gift cards through generated native calls. Every method goes through callWithHandle, which
 * raises a shared call counter, passes a cloned handle to the native function and lowers the
 * counter afterwards. Arguments are lowered with FfiConverter types, errors come back as
 * PosException through its ErrorHandler, and results are lifted back into Kotlin data classes. The
 * native object is freed once destroy or close has dropped the initial count and no call is still
 * running.
 */
package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class GiftcardsSession: Disposable, AutoCloseable, GiftcardsSessionInterface {

    /**
     * Ensures destroy gives up the object's own count at most once, so repeated destroy or close
     * calls cannot push the counter below the calls still running.
     */
    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    /**
     * Starts at 1 for the object's own reference and each running call adds one. For example,
     * destroy during one call takes it from 2 to 1, and that call's finally block then reaches 0
     * and frees the handle.
     */
    private val callCounter = AtomicLong(1L)

    /**
     * Zero marks an object built with NoHandle that owns nothing native.
     */
    protected val handle: Long

    protected val cleanable: UniffiCleaner.Cleanable?
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // The registered clean action captures only the handle, so it can free the native object
        // without keeping this wrapper reachable.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    constructor(noHandle: NoHandle) {
        // With a zero handle and no cleanable, destroy frees nothing and uniffiCloneHandle throws.
        this.handle = 0L
        this.cleanable = null
    }

    override fun destroy() {
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // Only the last holder of a count frees the handle, whether that is this call or a
            // call still running.
            if (this.callCounter.decrementAndGet() == 0L) {
                this.cleanable?.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        // Close simply delegates, so try-with-resources or use ends in the same one-time release
        // as destroy.
        this.destroy()
    }

    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // A zero count means destroy has already run and the handle may be freed, so no new
            // call may start.
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (!this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block receives a fresh clone of the handle, while the raised count keeps the
            // original from being freed until the finally block runs.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                this.cleanable?.clean()
            }
        }
    }

    // Static nested class, so the cleanup action holds only the handle and not `this`.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0L) {
                // Fake object created with `NoHandle`, don't try to free.
                return;
            }
            // Runs at most once per cleanable; uniffiRustCall checks the status the native free
            // reports.
            uniffiRustCall { status ->
                UniffiLib.uniffi_rpos_core_fn_free_giftcardssession(handle, status)
            }
        }
    }

    /**
     * Asks the native side for a new handle to the same session for each call.
     */
    fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_rpos_core_fn_clone_giftcardssession(handle, status)
        }
    }

    
    @Throws(PosException::class)
    override fun `delete`(`giftcardIds`: List<kotlin.Long>): GiftcardsDeleted {
        // Same pattern in every method below: lower the arguments, call with the cloned handle,
        // let ErrorHandler turn an error status into PosException, then lift the returned buffer.
        return callWithHandle {
    uniffiRustCall(PosException.ErrorHandler) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_giftcardssession_delete(it, FfiConverterSequenceLong.lower(`giftcardIds`),_status)
}
        }.let {
            FfiConverterTypeGiftcardsDeleted.lift(it)
        }
    }
    @Throws(PosException::class)
    override fun `form`(`giftcardId`: kotlin.Long?): GiftcardForm {
        return callWithHandle {
    uniffiRustCall(PosException.ErrorHandler) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_giftcardssession_form(it, FfiConverterOptionalLong.lower(`giftcardId`),_status)
}
        }.let {
            FfiConverterTypeGiftcardForm.lift(it)
        }
    }
    @Throws(PosException::class)
    override fun `list`(`query`: GiftcardsQuery): GiftcardsList {
        return callWithHandle {
    uniffiRustCall(PosException.ErrorHandler) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_giftcardssession_list(it, FfiConverterTypeGiftcardsQuery.lower(`query`),_status)
}
        }.let {
            FfiConverterTypeGiftcardsList.lift(it)
        }
    }
    @Throws(PosException::class)
    override fun `save`(`giftcardId`: kotlin.Long?, `fields`: GiftcardFields, `now`: kotlin.String): GiftcardSaved {
        return callWithHandle {
    uniffiRustCall(PosException.ErrorHandler) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_giftcardssession_save(it, FfiConverterOptionalLong.lower(`giftcardId`), FfiConverterTypeGiftcardFields.lower(`fields`), FfiConverterString.lower(`now`),_status)
}
        }.let {
            FfiConverterTypeGiftcardSaved.lift(it)
        }
    }
    @Throws(PosException::class)
    override fun `screen`(): GiftcardsScreen {
        return callWithHandle {
    uniffiRustCall(PosException.ErrorHandler) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_giftcardssession_screen(it,_status)
}
        }.let {
            FfiConverterTypeGiftcardsScreen.lift(it)
        }
    }
    @Throws(PosException::class)
    override fun `suggestCustomers`(`term`: kotlin.String): List<CustomerChoice> {
        return callWithHandle {
    uniffiRustCall(PosException.ErrorHandler) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_giftcardssession_suggest_customers(it, FfiConverterString.lower(`term`),_status)
}
        }.let {
            FfiConverterSequenceTypeCustomerChoice.lift(it)
        }
    }
    

    companion object
    
}
