/*
 * Wraps a session object that lives in a native core library and exposes its receiving, draft and
 * supplier operations as Kotlin methods. Every operation goes through callWithHandle, which takes
 * a counted reference, clones the native handle and passes it to the native function. Arguments
 * are converted with FfiConverter lower(), and results are converted back with lift(). Native
 * errors surface as PosException through uniffiRustCallWithError. The lifetime is governed by
 * callCounter, which starts at 1 for the owner; destroy or close drops that reference, and
 * whichever decrement reaches zero runs the registered cleanup that frees the native object.
 */
package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Implements AutoCloseable so callers can scope a session with `use {}`, which calls close() and
 * through it destroy().
 */
open class ReceivingSession : Disposable, AutoCloseable, ReceivingSessionInterface {

    /**
     * The withHandle argument only selects this overload. The cleanup action is built from the raw
     * handle rather than from `this`, so the action does not hold a reference to the wrapper it
     * cleans up after.
     */
    @Suppress("UNUSED_PARAMETER")
    /**
     * @suppress
     */
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * @suppress
     */
    constructor(noHandle: NoHandle) {
        // A handle of 0 marks a placeholder object. With it, UniffiCleanAction frees nothing and
        // uniffiCloneHandle throws, so any method call on such an object fails with
        // InternalException.
        this.handle = 0
        this.cleanable = null
    }

    /**
     * This handle is owned by the wrapper and is never passed to a native method directly. Each
     * call receives a fresh clone from uniffiCloneHandle instead.
     */
    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    /**
     * The initial 1 is the owner's reference, and each in-flight call adds 1 more. For example,
     * two concurrent calls raise the count to 3, and destroy() lowers it to 2. The calls then end
     * at 1 and 0, so the native object is freed only after the last call returns.
     */
    private val callCounter = AtomicLong(1)

    /**
     * The wasDestroyed flag makes repeated calls harmless: only the first call gives up the
     * owner's reference, so the count cannot be driven below the number of in-flight calls.
     */
    override fun destroy() {
        // Only allow a single call to this method.
        // TODO: maybe we should log a warning if called more than once?
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    /**
     * Synchronized only around the delegation; destroy() itself relies on its atomics, so calling
     * destroy() directly is equally effective.
     */
    @Synchronized
    override fun close() {
        this.destroy()
    }

    /**
     * Inline so each generated method body runs inside this counting frame. The counter is raised
     * before the handle is cloned and lowered in finally, so a concurrent destroy() cannot free
     * the object mid-call.
     */
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero means the owner's reference is gone and cleanup has run or is running.
            // Incrementing from 0 would resurrect a freed object, so the call is refused.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Guards against c + 1 wrapping to a negative count, which would break the zero test
            // used for cleanup.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // If uniffiCloneHandle or the block throws, the finally clause still releases this
            // call's reference.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // When destroy() ran while this call was in progress, this decrement is the one
                // that reaches zero, so cleanup happens here rather than in destroy().
                cleanable?.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        /**
         * Runs at most once per registration, either when destroy's or callWithHandle's decrement
         * reaches zero, or when the cleaner invokes it.
         */
        override fun run() {
            if (handle == 0.toLong()) {
                // Fake object created with `NoHandle`, don't free anything.
                return
            }
            // Frees the owner's native reference through the library's free function, with errors
            // reported through the status argument.
            uniffiRustCall { status ->
                UniffiLib.uniffi_rpos_core_fn_free_receivingsession(handle, status)
        }
        }
    }

    /**
     * @suppress
     */
    fun uniffiCloneHandle(): Long {
        // Placeholder objects have nothing to clone, so cloning is refused.
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        // Asks the native side for another handle to the same session; callWithHandle hands this
        // clone to each method.
        return  uniffiRustCall() { status ->
    UniffiLib.uniffi_rpos_core_fn_clone_receivingsession(handle, status)
}
    }

    

    /**
     * Typical method shape: the string is lowered, the native add_item runs with the cloned
     * handle, and the returned buffer is lifted into a ReceivingView describing the session after
     * the change.
     */
    @Throws(PosException::class) override fun `addItem`(`item`: kotlin.String): ReceivingView  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_add_item(
        it,
        FfiConverterString.lower(`item`),
        _status)
}
        }.let {
            FfiConverterTypeReceivingView.lift(it)
        }
    

    /**
     * Numeric quantities cross the boundary as strings, so parsing and validation happen natively
     * and failures come back as PosException. The result is only a Boolean, not a refreshed view.
     */
    @Throws(PosException::class) override fun `addItemId`(`itemId`: kotlin.Long, `packs`: kotlin.String, `packSize`: kotlin.String, `cost`: kotlin.String): kotlin.Boolean  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_add_item_id(
        it,
        FfiConverterLong.lower(`itemId`),
        FfiConverterString.lower(`packs`),
        FfiConverterString.lower(`packSize`),
        FfiConverterString.lower(`cost`),
        _status)
}
        }.let {
            FfiConverterBoolean.lift(it)
        }
    

    /**
     * The caller supplies the current time as a string; the time is passed through unchanged.
     */
    @Throws(PosException::class) override fun `approveDraft`(`draftId`: kotlin.Long, `now`: kotlin.String): DraftDone  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_approve_draft(
        it,
        FfiConverterLong.lower(`draftId`),
        FfiConverterString.lower(`now`),
        _status)
}
        }.let {
            FfiConverterTypeDraftDone.lift(it)
        }
    

    /**
     * Takes no arguments beyond the handle and returns the resulting view.
     */
    @Throws(PosException::class) override fun `cancel`(): ReceivingView  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_cancel(
        it,
        _status)
}
        }.let {
            FfiConverterTypeReceivingView.lift(it)
        }
    

    /**
     * The mode is lowered through its own converter, and the source and destination ids are passed
     * as Longs alongside it.
     */
    @Throws(PosException::class) override fun `changeMode`(`mode`: ReceivingMode, `source`: kotlin.Long, `destination`: kotlin.Long): ReceivingView  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_change_mode(
        it,
        FfiConverterTypeReceivingMode.lower(`mode`),
        FfiConverterLong.lower(`source`),
        FfiConverterLong.lower(`destination`),
        _status)
}
        }.let {
            FfiConverterTypeReceivingView.lift(it)
        }
    

    /**
     * The payment type and tendered amount are strings and are interpreted only on the native
     * side.
     */
    @Throws(PosException::class) override fun `complete`(`paymentType`: kotlin.String, `amountTendered`: kotlin.String, `now`: kotlin.String): ReceivingView  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_complete(
        it,
        FfiConverterString.lower(`paymentType`),
        FfiConverterString.lower(`amountTendered`),
        FfiConverterString.lower(`now`),
        _status)
}
        }.let {
            FfiConverterTypeReceivingView.lift(it)
        }
    

    @Throws(PosException::class) override fun `completeRequisition`(`now`: kotlin.String): ReceivingView  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_complete_requisition(
        it,
        FfiConverterString.lower(`now`),
        _status)
}
        }.let {
            FfiConverterTypeReceivingView.lift(it)
        }
    

    /**
     * The line is identified by a Long index or id and forwarded unchanged.
     */
    @Throws(PosException::class) override fun `deleteLine`(`line`: kotlin.Long): ReceivingView  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_delete_line(
        it,
        FfiConverterLong.lower(`line`),
        _status)
}
        }.let {
            FfiConverterTypeReceivingView.lift(it)
        }
    

    /**
     * Returns a DraftPage for one draft, unlike the list-level drafts() below.
     */
    @Throws(PosException::class) override fun `draft`(`draftId`: kotlin.Long): DraftPage =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_draft(
        it,
        FfiConverterLong.lower(`draftId`),
        _status)
}
        }.let {
            FfiConverterTypeDraftPage.lift(it)
        }
    

    /**
     * The tab is a free string, passed together with the caller's current time.
     */
    @Throws(PosException::class) override fun `drafts`(`tab`: kotlin.String, `now`: kotlin.String): DraftList  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_drafts(
        it,
        FfiConverterString.lower(`tab`),
        FfiConverterString.lower(`now`),
        _status)
}
        }.let {
            FfiConverterTypeDraftList.lift(it)
        }
    

    /**
     * A structured ReceivingLineEdit is lowered by its own converter, so its field layout must
     * match the native definition.
     */
    @Throws(PosException::class) override fun `editLine`(`line`: kotlin.Long, `edit`: ReceivingLineEdit, `now`: kotlin.String): ReceivingView  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_edit_line(
        it,
        FfiConverterLong.lower(`line`),
        FfiConverterTypeReceivingLineEdit.lower(`edit`),
        FfiConverterString.lower(`now`),
        _status)
}
        }.let {
            FfiConverterTypeReceivingView.lift(it)
        }
    

    @Throws(PosException::class) override fun `finish`(`form`: ReceivingFinish, `now`: kotlin.String): ReceivingView  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_finish(
        it,
        FfiConverterTypeReceivingFinish.lower(`form`),
        FfiConverterString.lower(`now`),
        _status)
}
        }.let {
            FfiConverterTypeReceivingView.lift(it)
        }
    

    /**
     * Uses uniffiRustCall without an error type, so no PosException is declared. The result is
     * lifted as a sequence of SavedPrice.
     */
    override fun `lastSaved`(): List<SavedPrice>  =
        callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_last_saved(
        it,
        _status)
}
        }.let {
            FfiConverterSequenceTypeSavedPrice.lift(it)
        }
    

    /**
     * Reads the current view without sending any input.
     */
    @Throws(PosException::class) override fun `page`(): ReceivingView  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_page(
        it,
        _status)
}
        }.let {
            FfiConverterTypeReceivingView.lift(it)
        }
    

    /**
     * Returns a ReceivingPaper for the given receiving id rather than a session view.
     */
    @Throws(PosException::class) override fun `receipt`(`receivingId`: kotlin.Long, `now`: kotlin.String): ReceivingPaper =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_receipt(
        it,
        FfiConverterLong.lower(`receivingId`),
        FfiConverterString.lower(`now`),
        _status)
}
        }.let {
            FfiConverterTypeReceivingPaper.lift(it)
        }
    

    /**
     * Like lastSaved, this is declared without PosException.
     */
    override fun `recovery`(): Recovery  =
        callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_recovery(
        it,
        _status)
}
        }.let {
            FfiConverterTypeRecovery.lift(it)
        }
    

    /**
     * Mirrors approveDraft but also forwards a reason string.
     */
    @Throws(PosException::class) override fun `rejectDraft`(`draftId`: kotlin.Long, `reason`: kotlin.String, `now`: kotlin.String): DraftDone  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_reject_draft(
        it,
        FfiConverterLong.lower(`draftId`),
        FfiConverterString.lower(`reason`),
        FfiConverterString.lower(`now`),
        _status)
}
        }.let {
            FfiConverterTypeDraftDone.lift(it)
        }
    

    @Throws(PosException::class) override fun `removeSupplier`(): ReceivingView  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_remove_supplier(
        it,
        _status)
}
        }.let {
            FfiConverterTypeReceivingView.lift(it)
        }
    

    @Throws(PosException::class) override fun `reprint`(`receivingId`: kotlin.Long): ReceivingView =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_reprint(
        it,
        FfiConverterLong.lower(`receivingId`),
        _status)
}
        }.let {
            FfiConverterTypeReceivingView.lift(it)
        }
    

    /**
     * Returns a ReceivingScreen, a different type from the ReceivingView that most mutating calls
     * return.
     */
    @Throws(PosException::class) override fun `screen`(`now`: kotlin.String): ReceivingScreen  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_screen(
        it,
        FfiConverterString.lower(`now`),
        _status)
}
        }.let {
            FfiConverterTypeReceivingScreen.lift(it)
        }
    

    /**
     * The search term is passed as-is, and the matches come back as a lifted list of Suggestion.
     */
    @Throws(PosException::class) override fun `searchItems`(`term`: kotlin.String): List<Suggestion>  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_search_items(
        it,
        FfiConverterString.lower(`term`),
        _status)
}
        }.let {
            FfiConverterSequenceTypeSuggestion.lift(it)
        }
    

    /**
     * Same shape as searchItems, but the results are lifted as SupplierSuggestion.
     */
    @Throws(PosException::class) override fun `searchSuppliers`(`term`: kotlin.String): List<SupplierSuggestion>  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_search_suppliers(
        it,
        FfiConverterString.lower(`term`),
        _status)
}
        }.let {
            FfiConverterSequenceTypeSupplierSuggestion.lift(it)
        }
    

    @Throws(PosException::class) override fun `selectSupplier`(`supplierId`: kotlin.Long): ReceivingView  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_select_supplier(
        it,
        FfiConverterLong.lower(`supplierId`),
        _status)
}
        }.let {
            FfiConverterTypeReceivingView.lift(it)
        }
    

    /**
     * There is no lift step here, so the expression's type is whatever the native call returns.
     */
    @Throws(PosException::class)
    override fun `setComment`(`comment`: kotlin.String) =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_set_comment(
        it,
        FfiConverterString.lower(`comment`),
        _status)
}
        }
    

    /**
     * Sets both location ids without changing the mode, unlike changeMode.
     */
    @Throws(PosException::class)
    override fun `setLocations`(`source`: kotlin.Long, `destination`: kotlin.Long) =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_set_locations(
        it,
        FfiConverterLong.lower(`source`),
        FfiConverterLong.lower(`destination`),
        _status)
}
        }
    

    /**
     * Changes only the mode and returns the resulting view.
     */
    @Throws(PosException::class) override fun `setMode`(`mode`: ReceivingMode): ReceivingView  =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_set_mode(
        it,
        FfiConverterTypeReceivingMode.lower(`mode`),
        _status)
}
        }.let {
            FfiConverterTypeReceivingView.lift(it)
        }
    

    /**
     * The flag is lowered through the Boolean converter before the native call.
     */
    @Throws(PosException::class)
    override fun `setPrintAfterSale`(`ticked`: kotlin.Boolean) =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_set_print_after_sale(
        it,
        FfiConverterBoolean.lower(`ticked`),
        _status)
}
        }
    

    /**
     * Follows the same no-lift pattern as setComment.
     */
    @Throws(PosException::class)
    override fun `setReference`(`reference`: kotlin.String) =
        callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_receivingsession_set_reference(
        it,
        FfiConverterString.lower(`reference`),
        _status)
}
        }
    

    
    
    /**
     * The companion object is empty; it exists only so companion-level members or extensions can
     * be attached to the class.
     */
    companion object
    
}
