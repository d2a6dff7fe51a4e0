/*
 * Wraps a native phones-session handle and keeps it alive while any call is using it. A counter
 * starts at 1 for the owner, and each method call adds one around its native call. destroy or
 * close removes the owner's count, and whichever step brings the counter to 0 runs the registered
 * clean action, which calls the native free function. Each method lowers its arguments, calls a
 * native function with a cloned handle, checks the status against PosException, and lifts the raw
 * result into OfficeRequest or PhonesScreen. An object built with NoHandle has handle 0 and no
 * cleanable, so its methods fail and nothing is freed.
 */
package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

public open class PhonesSession : Disposable, AutoCloseable, PhonesSessionInterface
{

    // The cleanable returned here is what destroy and callWithHandle invoke once the counter drops
    // to 0.
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    // Handle 0 marks an object with no native side: the null cleanable makes every `?.clean()` a
    // no-op, and UniffiCleanAction also skips 0.
    constructor(noHandle: NoHandle) {
        this.handle = 0
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // Example: destroy while one call is running takes the counter from 2 to 1, and that call's
    // finally then takes it from 1 to 0 and cleans. The native handle is freed only after the last
    // user leaves.
    private val callCounter: AtomicLong = AtomicLong(1L)

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Repeated close calls are harmless because destroy's compareAndSet lets only the first one
    // decrement.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // The block receives a fresh clone from uniffiCloneHandle, not the stored handle. Because that
    // call is inside the try, the counter is restored even when cloning throws.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            // Refusing at Long.MAX_VALUE stops c + 1 from wrapping to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // A static nested class rather than a closure, so the cleanup action
    // holds no reference to this object.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0.toLong()) {
                // Fake object created with `NoHandle`, don't try to free.
                return
            }
            val status = UniffiRustCallStatus()
            // The free status is checked with the null handler, not PosException, so a failed free
            // is never lifted into a PosException.
            UniffiLib.uniffi_rpos_core_fn_free_phonessession(handle, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }

    // Throws InternalException for a NoHandle object, which makes every session method on such an
    // object fail.
    fun uniffiCloneHandle(): Long {
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        val status = UniffiRustCallStatus()
        val cloned = UniffiLib.uniffi_rpos_core_fn_clone_phonessession(handle, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return cloned
    }

    // The native call's status is checked against PosException, whose ErrorHandler lifts an error
    // buffer into a subclass. The raw result is lifted only after callWithHandle has returned and
    // the counter has been decremented.
    @Throws(PosException::class) override fun `actionRequest`(`phoneId`: kotlin.Long, `action`: PhoneAction, `unixNow`: kotlin.Long): OfficeRequest =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val result = UniffiLib.uniffi_rpos_core_fn_method_phonessession_action_request(it, FfiConverterLong.lower(`phoneId`),FfiConverterTypePhoneAction.lower(`action`),FfiConverterLong.lower(`unixNow`),_status)
    uniffiCheckCallStatus(PosException, _status)
    result
        }.let {
            FfiConverterTypeOfficeRequest.lift(it)
        }

    
    // Same pattern as actionRequest, but it lowers only unixNow and calls the list_request native
    // function.
    @Throws(PosException::class) override fun `listRequest`(`unixNow`: kotlin.Long): OfficeRequest =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val result = UniffiLib.uniffi_rpos_core_fn_method_phonessession_list_request(it, FfiConverterLong.lower(`unixNow`),_status)
    uniffiCheckCallStatus(PosException, _status)
    result
        }.let {
            FfiConverterTypeOfficeRequest.lift(it)
        }

    
    // Lowers a UShort status and the body string and returns the PhonesScreen built by the native
    // read_action function.
    @Throws(PosException::class) override fun `readAction`(`status`: kotlin.UShort, `body`: kotlin.String): PhonesScreen =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val result = UniffiLib.uniffi_rpos_core_fn_method_phonessession_read_action(it, FfiConverterUShort.lower(`status`),FfiConverterString.lower(`body`),_status)
    uniffiCheckCallStatus(PosException, _status)
    result
        }.let {
            FfiConverterTypePhonesScreen.lift(it)
        }

    
    // Same shape as readAction, but it goes through the native read_list function.
    @Throws(PosException::class) override fun `readList`(`status`: kotlin.UShort, `body`: kotlin.String): PhonesScreen =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val result = UniffiLib.uniffi_rpos_core_fn_method_phonessession_read_list(it, FfiConverterUShort.lower(`status`),FfiConverterString.lower(`body`),_status)
    uniffiCheckCallStatus(PosException, _status)
    result
        }.let {
            FfiConverterTypePhonesScreen.lift(it)
        }

    
    // Passes only the cloned handle and lifts whatever PhonesScreen the native screen function
    // returns.
    @Throws(PosException::class) override fun `screen`(): PhonesScreen =
        callWithHandle {
    val _status = UniffiRustCallStatus()
    val result = UniffiLib.uniffi_rpos_core_fn_method_phonessession_screen(it,_status)
    uniffiCheckCallStatus(PosException, _status)
    result
        }.let {
            FfiConverterTypePhonesScreen.lift(it)
        }

    
    public companion object
}
