package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class NoticesSession: Disposable, AutoCloseable, NoticesSessionInterface {

    @Suppress("UNUSED_PARAMETER")
    /**
     * @suppress
     */
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // Registered so the handle is freed even if destroy() is never called; the action holds
        // only the handle.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * @suppress
     */
    constructor(noHandle: NoHandle) {
        // Handle 0 has no native side: the clean action skips it and uniffiCloneHandle rejects it.
        this.handle = 0
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    /**
     * Starts at 1 for the object's own reference; destroy() removes it and each call in flight
     * adds one, so the handle is freed only once both reach 0.
     */
    private val callCounter = AtomicLong(1)

    override fun destroy() {
        // Only the first call to destroy() will do anything
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time
            if (this.callCounter.decrementAndGet() == 0L) {
                // Reached only if no call is in flight; otherwise the last call to finish cleans
                // up.
                cleanable?.clean()
            }
        }
    }

    /**
     * Lets the session work with use {}; after the first call, destroy() does nothing.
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
            // Refuses to increment at Long.MAX_VALUE so the count never wraps negative.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block gets a handle from uniffiCloneHandle, not the stored one.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Reached only after destroy() ran and this was the last call in flight.
                cleanable?.clean()
            }
        }
    }

    // A nested class rather than a closure, so the cleanup action
    // holds no reference to the session itself.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0.toLong()) {
                // Fake object created with `NoHandle`, don't try to free.
                return
            }
            uniffiRustCall { status ->
                UniffiLib.uniffi_rpos_core_fn_free_noticessession(handle, status)
            }
        }
    }

    fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_rpos_core_fn_clone_noticessession(handle, status)
        }
    }

    @Throws(PosException::class)override fun `delete`(`noticeIds`: List<Long>): NoticesDeleted {
            // Each method lowers its arguments, calls native code with a held handle and lifts the
            // result; native errors surface as PosException.
            return FfiConverterTypeNoticesDeleted.lift(callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_noticessession_delete(
        it,
        FfiConverterSequenceLong.lower(`noticeIds`), _status)
}
})
    }
    
    @Throws(PosException::class)override fun `form`(`noticeId`: kotlin.Long?): NoticeForm {
            return FfiConverterTypeNoticeForm.lift(callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_noticessession_form(
        it,
        FfiConverterOptionalLong.lower(`noticeId`), _status)
}
})
    }
    
    @Throws(PosException::class)override fun `list`(`query`: NoticesQuery): NoticesList {
            return FfiConverterTypeNoticesList.lift(callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_noticessession_list(
        it,
        FfiConverterTypeNoticesQuery.lower(`query`), _status)
}
})
    }
    
    /**
     * The value of now is passed through as given; its format is not checked here.
     */
    @Throws(PosException::class)override fun `save`(`noticeId`: kotlin.Long?, `fields`: NoticeFields, `now`: kotlin.String): NoticeSaved {
            return FfiConverterTypeNoticeSaved.lift(callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_noticessession_save(
        it,
        FfiConverterOptionalLong.lower(`noticeId`),
        FfiConverterTypeNoticeFields.lower(`fields`),
        FfiConverterString.lower(`now`), _status)
}
})
    }
    
    @Throws(PosException::class)override fun `screen`(): NoticesScreen {
            return FfiConverterTypeNoticesScreen.lift(callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_noticessession_screen(
        it, _status)
}
})
    }
    

    
    companion object
    
}
