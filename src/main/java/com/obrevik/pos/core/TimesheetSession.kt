/*
 * Wraps a native timesheet session handle and exposes its operations as Kotlin methods. Each
 * operation runs through callWithHandle, which raises a shared call counter so the handle is not
 * released mid-call. It then passes a cloned handle and lowered arguments to a UniffiLib function,
 * checks the returned status against PosException, and lifts the raw result into a Kotlin type.
 * The counter starts at 1 for the object itself, and destroy or close removes that share once.
 * Whichever decrement reaches zero runs the registered cleaner, and after that every further call
 * throws IllegalStateException.
 */
package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class TimesheetSession : Disposable, AutoCloseable, TimesheetSessionInterface {

    /**
     * Guards destroy so the object's own share of callCounter is dropped at most once, even when
     * destroy and close are called repeatedly or from several threads.
     */
    private val wasDestroyed = AtomicBoolean(false)
    /**
     * Counts the holders of the handle: 1 for the object plus 1 for each call in flight. Zero
     * means cleanup has run and the object can no longer be used.
     */
    private val callCounter = AtomicLong(1)

    protected val handle: Long
    /**
     * Null only for NoHandle objects, so the clean calls are skipped for them.
     */
    protected val cleanable: UniffiCleaner.Cleanable?

    @Suppress("UNUSED_PARAMETER")
    /**
     * Please use the [callWithHandle] method to run functions using the handle, rather than calling the constructor directly.
     */
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * Creates an object without a native handle; nothing is freed for it.
     */
    constructor(noHandle: NoHandle) {
        // A zero handle marks the object as fake: UniffiCleanAction skips freeing it and
        // uniffiCloneHandle throws for it.
        this.handle = 0
        this.cleanable = null
    }

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Reaching zero here means no call is in flight; otherwise the last callWithHandle
                // to finish does the clean instead.
                this.cleanable?.clean()
            }
        }
    }

    /**
     * Delegates to destroy, whose compareAndSet already turns repeat calls into no-ops, and lets
     * the object be used with Kotlin's use blocks.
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
            // Example: after destroy with no calls running, the counter is 0, so a new call fails
            // here rather than reaching a freed handle.
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block receives a fresh value from uniffiCloneHandle, not the stored handle. A
            // NoHandle object therefore throws InternalException here, and the finally block still
            // restores the counter.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                this.cleanable?.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0L) {
                // Fake object created with `NoHandle`, don't try to free.
                return;
            }
            val _status = UniffiRustCallStatus()
            UniffiLib.uniffi_rpos_core_fn_free_timesheetsession(handle, _status)
            // Checks the status with the null handler, as uniffiCloneHandle does, rather than with
            // PosException as the operations do.
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
        }
    }

    /**
     * Returns the value produced by the native clone function for this handle, after checking its
     * status. callWithHandle passes this value, not the stored handle, to every operation.
     */
    fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        val _status = UniffiRustCallStatus()
        val _result = UniffiLib.uniffi_rpos_core_fn_clone_timesheetsession(handle, _status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
        return _result
    }

    /**
     * Each operation has the same shape: lower the arguments, call the native method with the
     * handle, check the status against PosException, and lift the raw result after callWithHandle
     * has released its counter share.
     */
    @Throws(PosException::class)
    override fun `addRequest`(`punch`: MissedPunch, `unixNow`: Long): OfficeRequest  =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_rpos_core_fn_method_timesheetsession_add_request(
        it,
        FfiConverterTypeMissedPunch.lower(`punch`),FfiConverterLong.lower(`unixNow`),_status)
    uniffiCheckCallStatus(PosException, _status)
    _result
    }.let {
        FfiConverterTypeOfficeRequest.lift(it)
    }
    
    /**
     * Returns an OfficeRequest, as addRequest and voidRequest do. A TimesheetScreen comes only
     * from readList or screen.
     */
    @Throws(PosException::class)
    override fun `listRequest`(`query`: TimesheetQuery, `unixNow`: Long): OfficeRequest  =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_rpos_core_fn_method_timesheetsession_list_request(
        it,
        FfiConverterTypeTimesheetQuery.lower(`query`),FfiConverterLong.lower(`unixNow`),_status)
    uniffiCheckCallStatus(PosException, _status)
    _result
    }.let {
        FfiConverterTypeOfficeRequest.lift(it)
    }
    
    /**
     * Each read method takes a status code and body text. readAdd and readVoid lift a Long, while
     * readList lifts a TimesheetScreen.
     */
    @Throws(PosException::class)
    override fun `readAdd`(`status`: kotlin.UShort, `body`: kotlin.String): kotlin.Long  =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_rpos_core_fn_method_timesheetsession_read_add(
        it,
        FfiConverterUShort.lower(`status`),FfiConverterString.lower(`body`),_status)
    uniffiCheckCallStatus(PosException, _status)
    _result
    }.let {
        FfiConverterLong.lift(it)
    }
    
    @Throws(PosException::class)
    override fun `readList`(`status`: kotlin.UShort, `body`: kotlin.String): TimesheetScreen  =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_rpos_core_fn_method_timesheetsession_read_list(
        it,
        FfiConverterUShort.lower(`status`),FfiConverterString.lower(`body`),_status)
    uniffiCheckCallStatus(PosException, _status)
    _result
    }.let {
        FfiConverterTypeTimesheetScreen.lift(it)
    }
    
    @Throws(PosException::class)
    override fun `readVoid`(`status`: kotlin.UShort, `body`: kotlin.String): kotlin.Long  =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_rpos_core_fn_method_timesheetsession_read_void(
        it,
        FfiConverterUShort.lower(`status`),FfiConverterString.lower(`body`),_status)
    uniffiCheckCallStatus(PosException, _status)
    _result
    }.let {
        FfiConverterLong.lift(it)
    }
    
    /**
     * Unlike the other operations, this one takes the current time as a String rather than a Long.
     */
    @Throws(PosException::class)
    override fun `screen`(`query`: TimesheetQuery, `now`: kotlin.String): TimesheetScreen  =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_rpos_core_fn_method_timesheetsession_screen(
        it,
        FfiConverterTypeTimesheetQuery.lower(`query`),FfiConverterString.lower(`now`),_status)
    uniffiCheckCallStatus(PosException, _status)
    _result
    }.let {
        FfiConverterTypeTimesheetScreen.lift(it)
    }
    
    @Throws(PosException::class)
    override fun `voidRequest`(`punchId`: kotlin.Long, `reason`: kotlin.String, `unixNow`: kotlin.Long): OfficeRequest  =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_rpos_core_fn_method_timesheetsession_void_request(
        it,
        FfiConverterLong.lower(`punchId`),FfiConverterString.lower(`reason`),FfiConverterLong.lower(`unixNow`),_status)
    uniffiCheckCallStatus(PosException, _status)
    _result
    }.let {
        FfiConverterTypeOfficeRequest.lift(it)
    }
    
    /**
     * Empty companion, which callers can add extension functions to.
     */
    companion object

}
