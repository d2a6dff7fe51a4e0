/*
 * Wraps a native Rust devices-session object and counts references so the native object is freed
 * only after destroy or close and after every call in progress has ended. Each interface method
 * gets a cloned handle through callWithHandle and passes its lowered arguments and a fresh call
 * status to a native function. It checks that status, so failures surface as PosException, and
 * then lifts the returned value into an OfficeRequest, DeviceCode or DevicesScreen. The request
 * methods take a Unix time. The read methods take a status number and body text and turn them into
 * a code or a screen.
 */
package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

public open class DevicesSession : Disposable, AutoCloseable, DevicesSessionInterface
{

    @Suppress("UNUSED_PARAMETER")
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * Builds an object with no connected Rust object. Any attempt to actually use
     * an object constructed this way will fail.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        // A zero handle makes uniffiCloneHandle throw, so every method fails. With no cleanable,
        // destroy frees nothing.
        this.handle = 0L
        this.cleanable = null
    }
    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    // Starts at 1 for the object's own reference and gains 1 for each call in progress. It reaches
    // 0 only after destroy and after all calls have finished, and 0 then means destroyed.
    private val callCounter = AtomicLong(1L)

    // Example: with two calls in progress the counter is 3. Destroy drops it to 2, and the second
    // call to finish takes it to 0 and runs clean.
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Lets the session be used with Kotlin's use block, which calls close and therefore destroy.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // The block receives a fresh clone of the handle, not the stored handle. This fails with
    // IllegalStateException once the counter has hit 0 or would pass Long.MAX_VALUE.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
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
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Each call asks the native side for a new handle to the same object. A failure status is
    // checked with the null error handler.
    fun uniffiCloneHandle(): Long {
        if (this.handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        // Call the FFI function to do a deep clone of the handle.
        val status = UniffiRustCallStatus()
        val cloned = UniffiLib.uniffi_rpos_core_fn_clone_devicessession(this.handle, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return cloned
    }

    // Builds the request for a device code from the given Unix time.
    @Throws(PosException::class)override fun `codeRequest`(`unixNow`: kotlin.Long): com.obrevik.pos.core.OfficeRequest =
        com.obrevik.pos.core.FfiConverterTypeOfficeRequest.lift(
        callWithHandle {
    // Each call gets its own status, which the native function fills in. It is checked before the
    // value leaves the block.
    val callStatus = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_devicessession_code_request(
                it,
                FfiConverterLong.lower(`unixNow`),
        callStatus)
    uniffiCheckCallStatus(PosException.ErrorHandler, callStatus)
    // Only the raw value is returned from the block, so the counter is decremented before the
    // value is lifted.
    value
}
        )

    // Builds the request for the device list from the given Unix time.
    @Throws(PosException::class)override fun `listRequest`(`unixNow`: kotlin.Long): com.obrevik.pos.core.OfficeRequest =
        com.obrevik.pos.core.FfiConverterTypeOfficeRequest.lift(
        callWithHandle {
    val callStatus = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_devicessession_list_request(
                it,
                FfiConverterLong.lower(`unixNow`),
        callStatus)
    uniffiCheckCallStatus(PosException.ErrorHandler, callStatus)
    value
}
        )

    // Turns a status number and body text into a DeviceCode.
    @Throws(PosException::class)override fun `readCode`(`status`: kotlin.UShort, `body`: kotlin.String): com.obrevik.pos.core.DeviceCode =
        com.obrevik.pos.core.FfiConverterTypeDeviceCode.lift(
        callWithHandle {
    val callStatus = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_devicessession_read_code(
                it,
                FfiConverterUShort.lower(`status`),FfiConverterString.lower(`body`),
        callStatus)
    uniffiCheckCallStatus(PosException.ErrorHandler, callStatus)
    value
}
        )

    // Turns a list reply into a DevicesScreen, using now as a string rather than as a Unix number.
    @Throws(PosException::class)override fun `readList`(`status`: kotlin.UShort, `body`: kotlin.String, `now`: kotlin.String): com.obrevik.pos.core.DevicesScreen =
        com.obrevik.pos.core.FfiConverterTypeDevicesScreen.lift(
        callWithHandle {
    val callStatus = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_devicessession_read_list(
                it,
                FfiConverterUShort.lower(`status`),FfiConverterString.lower(`body`),FfiConverterString.lower(`now`),
        callStatus)
    uniffiCheckCallStatus(PosException.ErrorHandler, callStatus)
    value
}
        )

    // Turns an unpair reply into a refreshed DevicesScreen, with the same argument shapes as
    // readList.
    @Throws(PosException::class)override fun `readUnpair`(`status`: kotlin.UShort, `body`: kotlin.String, `now`: kotlin.String): com.obrevik.pos.core.DevicesScreen =
        com.obrevik.pos.core.FfiConverterTypeDevicesScreen.lift(
        callWithHandle {
    val callStatus = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_devicessession_read_unpair(
                it,
                FfiConverterUShort.lower(`status`),FfiConverterString.lower(`body`),FfiConverterString.lower(`now`),
        callStatus)
    uniffiCheckCallStatus(PosException.ErrorHandler, callStatus)
    value
}
        )

    // Builds the screen from the session's current state alone, without a reply.
    @Throws(PosException::class)override fun `screen`(`now`: kotlin.String): com.obrevik.pos.core.DevicesScreen =
        com.obrevik.pos.core.FfiConverterTypeDevicesScreen.lift(
        callWithHandle {
    val callStatus = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_devicessession_screen(
                it,
                FfiConverterString.lower(`now`),
        callStatus)
    uniffiCheckCallStatus(PosException.ErrorHandler, callStatus)
    value
}
        )

    // Builds the request to unpair the device with the given id.
    @Throws(PosException::class)override fun `unpairRequest`(`deviceId`: kotlin.Long, `unixNow`: kotlin.Long): com.obrevik.pos.core.OfficeRequest =
        com.obrevik.pos.core.FfiConverterTypeOfficeRequest.lift(
        callWithHandle {
    val callStatus = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_devicessession_unpair_request(
                it,
                FfiConverterLong.lower(`deviceId`),FfiConverterLong.lower(`unixNow`),
        callStatus)
    uniffiCheckCallStatus(PosException.ErrorHandler, callStatus)
    value
}
        )

    public companion object {

    }

    // Frees the Rust object once the cleaner runs; a zero handle has nothing to free.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            // Only a zero handle passed to the first constructor reaches here, because NoHandle
            // objects never register this action.
            if (handle == 0L) {
                return
            }
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_rpos_core_fn_free_devicessession(handle, status)
            // A failed free is checked with the null error handler.
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }

}
