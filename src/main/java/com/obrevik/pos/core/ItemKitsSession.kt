/*
 * Wraps a native item-kit session handle so Kotlin code can delete, load, list, save and search
 * item kits through native functions. Each public method lowers its arguments and runs the native
 * call inside callWithHandle with a cloned handle. It then checks the returned status with
 * PosException as the handler and lifts the raw result into a Kotlin type. A call counter that
 * starts at 1 is shared by destroy and callWithHandle, and whichever decrement brings it to zero
 * frees the native object through the registered cleaner. After destroy or close, any further
 * method call throws IllegalStateException.
 */
package com.obrevik.pos.core

@Suppress("NAME_SHADOWING")
open class ItemKitsSession:
    Disposable,
    AutoCloseable, ItemKitsSessionInterface
{

    // Registers the cleanup action with the cleaner, so the native object is freed even if destroy
    // is never called; the action receives only the handle.
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    // Builds an object with handle 0 and no cleaner, so destroy frees nothing and any method call
    // fails in uniffiCloneHandle with InternalException.
    constructor(noHandle: NoHandle) {
        this.handle = 0
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = java.util.concurrent.atomic.AtomicBoolean(false)
    // Counts one reference for the live object plus one for each call in flight; zero means the
    // native object has been or is being freed.
    private val callCounter = java.util.concurrent.atomic.AtomicLong(1)

    // The first call drops the creation reference. If a method is running, for example with the
    // counter at 2, it drops to 1, and the running call's finally block does the cleanup instead.
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Lets the object be used in use blocks; repeated close calls do nothing because destroy acts
    // only once.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Blocks destruction while block runs: a successful compare-and-set raises the counter, say
    // from 1 to 2, and the finally block lowers it back. This keeps the native object from being
    // freed in the middle of a call.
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
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block receives the handle returned by the native clone function rather than the
            // stored handle field.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Fails early with InternalException on the handle 0 of a NoHandle object, before any native
    // code is called.
    fun uniffiCloneHandle(): Long {
        return if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        } else {
            val handler = UniffiNullRustCallStatusErrorHandler
            val status = UniffiRustCallStatus()
            val cloned = UniffiLib.uniffi_rpos_core_fn_clone_itemkitssession(handle, status)
            uniffiCheckCallStatus(handler, status)
            cloned
        }
    }

    @Throws(PosException::class)
    override fun `delete`(`itemKitIds`: List<Long>): ItemKitsDeleted {
        // Lifting runs after callWithHandle has returned, so the result is converted outside the
        // counted section.
        return FfiConverterTypeItemKitsDeleted.lift(
            callWithHandle {
                val handler = PosException
                val _status = UniffiRustCallStatus()
                val value = UniffiLib.uniffi_rpos_core_fn_method_itemkitssession_delete(
                        it,
                        FfiConverterSequenceLong.lower(`itemKitIds`),
                        
                        _status
                    )
                // Turns a failed status from the native call into an exception, using PosException
                // as the handler, before the raw value is passed on.
                uniffiCheckCallStatus(handler, _status)
                value
            }
        )
    }
    

    // The kit id is lowered as an optional long, so null is an accepted argument here.
    @Throws(PosException::class)
    override fun `form`(`itemKitId`: Long?): ItemKitForm {
        return FfiConverterTypeItemKitForm.lift(
            callWithHandle {
                val handler = PosException
                val _status = UniffiRustCallStatus()
                val value = UniffiLib.uniffi_rpos_core_fn_method_itemkitssession_form(
                        it,
                        FfiConverterOptionalLong.lower(`itemKitId`),
                        
                        _status
                    )
                uniffiCheckCallStatus(handler, _status)
                value
            }
        )
    }
    

    @Throws(PosException::class)
    override fun `list`(`query`: ItemKitsQuery): ItemKitsList {
        return FfiConverterTypeItemKitsList.lift(
            callWithHandle {
                val handler = PosException
                val _status = UniffiRustCallStatus()
                val value = UniffiLib.uniffi_rpos_core_fn_method_itemkitssession_list(
                        it,
                        FfiConverterTypeItemKitsQuery.lower(`query`),
                        
                        _status
                    )
                uniffiCheckCallStatus(handler, _status)
                value
            }
        )
    }
    

    // Both arguments are lowered in declared order, with the optional id first and the fields
    // second, matching the native function's parameters.
    @Throws(PosException::class)
    override fun `save`(`itemKitId`: Long?, `fields`: ItemKitFields): ItemKitSaved {
        return FfiConverterTypeItemKitSaved.lift(
            callWithHandle {
                val handler = PosException
                val _status = UniffiRustCallStatus()
                val value = UniffiLib.uniffi_rpos_core_fn_method_itemkitssession_save(
                        it,
                        FfiConverterOptionalLong.lower(`itemKitId`),FfiConverterTypeItemKitFields.lower(`fields`),
                        
                        _status
                    )
                uniffiCheckCallStatus(handler, _status)
                value
            }
        )
    }
    

    @Throws(PosException::class)
    override fun `screen`(): ItemKitsScreen {
        return FfiConverterTypeItemKitsScreen.lift(
            callWithHandle {
                val handler = PosException
                val _status = UniffiRustCallStatus()
                val value = UniffiLib.uniffi_rpos_core_fn_method_itemkitssession_screen(
                        it,
                        
                        _status
                    )
                uniffiCheckCallStatus(handler, _status)
                value
            }
        )
    }
    

    // Shares its argument and result conversion with suggestKitItems; the two differ only in the
    // native function they call.
    @Throws(PosException::class)
    override fun `suggestItems`(`term`: String): List<KitItemChoice> {
        return FfiConverterSequenceTypeKitItemChoice.lift(
            callWithHandle {
                val handler = PosException
                val _status = UniffiRustCallStatus()
                val value = UniffiLib.uniffi_rpos_core_fn_method_itemkitssession_suggest_items(
                        it,
                        FfiConverterString.lower(`term`),
                        
                        _status
                    )
                uniffiCheckCallStatus(handler, _status)
                value
            }
        )
    }
    

    @Throws(PosException::class)
    override fun `suggestKitItems`(`term`: String): List<KitItemChoice> {
        return FfiConverterSequenceTypeKitItemChoice.lift(
            callWithHandle {
                val handler = PosException
                val _status = UniffiRustCallStatus()
                val value = UniffiLib.uniffi_rpos_core_fn_method_itemkitssession_suggest_kit_items(
                        it,
                        FfiConverterString.lower(`term`),
                        
                        _status
                    )
                uniffiCheckCallStatus(handler, _status)
                value
            }
        )
    }
    

    companion object

    // Frees the native object once the cleaner runs.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        /**
         * Frees with the handle captured at construction, not a cloned one.
         */
        override fun run() {
            // A handle of 0 comes from a NoHandle object and has nothing to free.
            if (handle == 0L) {
                return
            }
            val handler = UniffiNullRustCallStatusErrorHandler
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_rpos_core_fn_free_itemkitssession(handle, status)
            uniffiCheckCallStatus(handler, status)
        }
    }
}
