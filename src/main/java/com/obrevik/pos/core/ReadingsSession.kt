/*
 * Wraps a native readings-session handle and exposes reading, print and Z-close calls on it. Every
 * public method runs through callWithHandle, which raises callCounter so the handle cannot be
 * freed mid-call. It then passes a cloned handle to the native function and checks the call
 * status, raising PosException on error, before lifting the raw result into a Kotlin type. destroy
 * or close removes the count of 1 given at creation, and whichever decrement reaches zero runs the
 * registered UniffiCleanAction. Objects built with NoHandle hold handle 0 and are never freed.
 */
package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class ReadingsSession: Disposable, AutoCloseable, ReadingsSessionInterface
{

    // Registers a UniffiCleanAction for this handle with UniffiLib.CLEANER; the cleanable.clean()
    // calls in destroy and callWithHandle run that action.
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable =  UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }
    /**
    * This constructor can be used to instantiate a fake object.
    * Any attempt to actually use an object constructed this way would result in an error.
    */
    constructor(noHandle: NoHandle) {
        this.handle = 0L
        this.cleanable =  null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // The count starts at 1 for the object itself, and each in-flight call adds 1. For example,
    // one running call makes it 2, destroy drops it to 1, and when the call finishes it reaches 0
    // and the handle is cleaned.
    private val callCounter: AtomicLong = AtomicLong(1)

    override fun destroy() {

        // The compare-and-set lets only the first destroy or close remove the initial count, so
        // repeated calls cannot decrement twice and free the handle early.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Delegates to destroy, so a `use { }` block releases the session just like an explicit
    // destroy call.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // A count of 0 means destroy has run and no call still holds the handle, so it may
            // already be freed.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Refuses to increment at Long.MAX_VALUE so the counter cannot wrap to a negative
            // value.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block gets a fresh clone from uniffiCloneHandle, not the stored handle. If
            // cloning throws, as on a NoHandle object, the finally still undoes the increment.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Frees the native handle when the cleaner runs.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0.toLong()) {
                // Fake object created with `NoHandle`, don't try to free.
                return;
            }
            val status = UniffiRustCallStatus()
            // After the native free, the status is checked so that a failed free is reported.
            UniffiLib.uniffi_rpos_core_fn_free_readingssession(handle, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }

    fun uniffiCloneHandle(): Long {
        // A NoHandle object stores 0, so any method call on a fake object fails here.
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        val status = UniffiRustCallStatus()
        val cloned = UniffiLib.uniffi_rpos_core_fn_clone_readingssession(handle, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return cloned
    }

    

    
    // Lowers machineId, z and now, calls the native close_z with the cloned handle, and lifts the
    // result into ZCloseResult.
    @Throws(PosException::class)
     override fun `closeZ`(`machineId`: kotlin.Long, `z`: kotlin.Long, `now`: kotlin.String): ZCloseResult =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_rpos_core_fn_method_readingssession_close_z(
        it,
        FfiConverterLong.lower(`machineId`),
        FfiConverterLong.lower(`z`),
        FfiConverterString.lower(`now`),_status)
    // The status is checked before the value leaves callWithHandle, so a failed call raises
    // PosException and its raw result is never lifted.
    uniffiCheckCallStatus(PosException, _status)
    _result
    }.let {
        FfiConverterTypeZCloseResult.lift(it)
    }
    
    
    

    
    // Sends the lowered query and now to the native x_print and lifts the result into a
    // ReadingPrint.
    @Throws(PosException::class)
     override fun `xPrint`(`query`: ReadingsQuery, `now`: kotlin.String): ReadingPrint =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_rpos_core_fn_method_readingssession_x_print(
        it,
        FfiConverterTypeReadingsQuery.lower(`query`),
        FfiConverterString.lower(`now`),_status)
    uniffiCheckCallStatus(PosException, _status)
    _result
    }.let {
        FfiConverterTypeReadingPrint.lift(it)
    }
    
    
    

    
    // Same flow as xPrint, but it calls x_reading and lifts the result into a ReadingPage.
    @Throws(PosException::class)
     override fun `xReading`(`query`: ReadingsQuery, `now`: kotlin.String): ReadingPage =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_rpos_core_fn_method_readingssession_x_reading(
        it,
        FfiConverterTypeReadingsQuery.lower(`query`),
        FfiConverterString.lower(`now`),_status)
    uniffiCheckCallStatus(PosException, _status)
    _result
    }.let {
        FfiConverterTypeReadingPage.lift(it)
    }
    

    
    // Same flow as xPrint through z_print, and it also returns a ReadingPrint.
    @Throws(PosException::class)
     override fun `zPrint`(`query`: ReadingsQuery, `now`: kotlin.String): ReadingPrint =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_rpos_core_fn_method_readingssession_z_print(
        it,
        FfiConverterTypeReadingsQuery.lower(`query`),
        FfiConverterString.lower(`now`),_status)
    uniffiCheckCallStatus(PosException, _status)
    _result
    }.let {
        FfiConverterTypeReadingPrint.lift(it)
    }
    
    
    

    
    // Same flow as xReading through z_reading, and it also returns a ReadingPage.
    @Throws(PosException::class)
     override fun `zReading`(`query`: ReadingsQuery, `now`: kotlin.String): ReadingPage =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_rpos_core_fn_method_readingssession_z_reading(
        it,
        FfiConverterTypeReadingsQuery.lower(`query`),
        FfiConverterString.lower(`now`),_status)
    uniffiCheckCallStatus(PosException, _status)
    _result
    }.let {
        FfiConverterTypeReadingPage.lift(it)
    }
    
    

    companion object
}
