/*
 * Wraps a native session object reached through a Long handle and exposes seven operations on it
 * to Kotlin. Every operation runs through callWithHandle, which raises callCounter so the object
 * cannot be freed mid-call, then asks the native side for a cloned handle, lowers the arguments
 * with FfiConverter types and lifts the result. callCounter starts at 1 for the owner; destroy or
 * close drops that share, and whichever decrement reaches zero runs the cleanable that frees the
 * native object. A NoHandle instance has handle 0 and fails on any operation.
 */
package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class TrainingSession: Disposable, AutoCloseable, TrainingSessionInterface
{

    // Takes ownership of a native handle and registers a clean action for it with the shared
    // cleaner.
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * This constructor can be used to instantiate a fake object.
     * Any attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    constructor(noHandle: NoHandle) {
        this.handle = 0
        this.cleanable = null
    }

    
    // Set by the first destroy, so later destroy or close calls do nothing and the owner's share
    // of callCounter is dropped only once.
    private val wasDestroyed = AtomicBoolean(false)
    // One share for the owner plus one per call in progress. Example: an idle session holds 1;
    // during a call it is 2; if destroy runs mid-call the count falls to 1, and the call's own
    // decrement then takes it to 0 and cleans.
    private val callCounter = AtomicLong(1)
    // Zero only for NoHandle objects; method calls receive a clone of this handle, not the handle
    // itself.
    protected val handle: Long
    // Null for NoHandle objects, so the clean() calls below are skipped for them.
    protected val cleanable: UniffiCleaner.Cleanable?

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Delegates to destroy so a use block releases the native object; a second call has no effect
    // because of wasDestroyed.
    @Synchronized
    override fun close() {
        destroy()
    }

    // Runs block with a cloned handle while holding a share of callCounter, so a concurrent
    // destroy cannot free the object until block returns; throws IllegalStateException once the
    // object is gone.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero means every share, the owner's included, has been released and clean() has
            // already run, so no new call may start.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Stops c + 1 from wrapping to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The clone is taken inside the counted region, so the stored handle is still live
            // when cloned; for a NoHandle object uniffiCloneHandle throws InternalException, and
            // the finally block still gives back the share.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Whichever release comes last, a call's or destroy's, frees the native object.
                cleanable?.clean()
            }
        }
    }

    @Throws(InternalException::class)
    fun uniffiCloneHandle(): Long {
        // A handle of 0 marks a NoHandle object, which has nothing to clone.
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        // Asks the native side for a new handle to the same object; that Long is what each method
        // call receives as it.
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_rpos_core_fn_clone_trainingsession(handle, status)
    }
    }

    

    
    // Lowers the TrainingFields and Unix time, calls the native method with the cloned handle and
    // lifts the result into an OfficeRequest; PosException is the error type handed to the call
    // wrapper.
    @Throws(PosException::class)
    override fun `askRequest`(`fields`: TrainingFields, `unixNow`: kotlin.Long): OfficeRequest {
        
        return FfiConverterTypeOfficeRequest.lift(
                callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_trainingsession_ask_request(
                        it,
                        FfiConverterTypeTrainingFields.lower(`fields`),
                        FfiConverterLong.lower(`unixNow`),
                        _status)
                }
                }
        )
    }
        
    
    
    // Same flow as askRequest, but lowers the String id in place of fields.
    @Throws(PosException::class)
    override fun `cancelRequest`(`id`: kotlin.String, `unixNow`: kotlin.Long): OfficeRequest {
        
        return FfiConverterTypeOfficeRequest.lift(
                callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_trainingsession_cancel_request(
                        it,
                        FfiConverterString.lower(`id`),
                        FfiConverterLong.lower(`unixNow`),
                        _status)
                }
                }
        )
    }
        
    
    
    // Takes only the Unix time; no other argument is lowered.
    @Throws(PosException::class)
    override fun `listRequest`(`unixNow`: kotlin.Long): OfficeRequest {
        
        return FfiConverterTypeOfficeRequest.lift(
                callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_trainingsession_list_request(
                        it,
                        FfiConverterLong.lower(`unixNow`),
                        _status)
                }
                }
        )
    }
        
    
    
    // Lowers the UShort status and String body and lifts a TrainingAsked from the result.
    @Throws(PosException::class)
    override fun `readAsk`(`status`: kotlin.UShort, `body`: kotlin.String): TrainingAsked {
        
        return FfiConverterTypeTrainingAsked.lift(
                callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_trainingsession_read_ask(
                        it,
                        FfiConverterUShort.lower(`status`),
                        FfiConverterString.lower(`body`),
                        _status)
                }
                }
        )
    }
        
    
    
    // Nothing is lifted, so the caller learns of a problem only through an exception.
    @Throws(PosException::class)
    override fun `readCancel`(`status`: kotlin.UShort, `body`: kotlin.String) {
        
        
        callWithHandle {
            uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_method_trainingsession_read_cancel(
                it,
                FfiConverterUShort.lower(`status`),
                FfiConverterString.lower(`body`),
                _status)
        }
        }
    }
    

        
    
    
    // Unlike the request builders, the time arrives as a String now and is lowered with
    // FfiConverterString; the result is lifted into a TrainingScreen.
    @Throws(PosException::class)
    override fun `readList`(`status`: kotlin.UShort, `body`: kotlin.String, `now`: kotlin.String): TrainingScreen {
        
        return FfiConverterTypeTrainingScreen.lift(
                callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_trainingsession_read_list(
                        it,
                        FfiConverterUShort.lower(`status`),
                        FfiConverterString.lower(`body`),
                        FfiConverterString.lower(`now`),
                        _status)
                }
                }
        )
    }
        
    
    
    // The whole TrainingFile list is lowered in one step by the sequence converter before the
    // native call.
    @Throws(PosException::class)
    override fun `screen`(`files`: List<TrainingFile>): TrainingScreen {
        
        return FfiConverterTypeTrainingScreen.lift(
                callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_trainingsession_screen(
                        it,
                        FfiConverterSequenceTypeTrainingFile.lower(`files`),
                        _status)
                }
                }
        )
    }
        
    
    
    // A nested, not inner, class holding only the handle, so the registered task keeps no
    // reference to the session it cleans up.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            // An object made with NoHandle has no Rust side to free.
            if (handle == 0.toLong()) {
                return
            }
            // Frees the stored handle itself, not a clone.
            uniffiRustCall { status ->
                UniffiLib.uniffi_rpos_core_fn_free_trainingsession(handle, status)
            }
        }
    }


    
    
    companion object
    
}
