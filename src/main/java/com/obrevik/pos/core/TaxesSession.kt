/*
 * Wraps a native tax session, identified by a Long handle, and exposes its tax categories, codes,
 * jurisdictions and rates to Kotlin. Each interface method lowers its arguments through an
 * FfiConverter object and calls the matching UniffiLib function inside callWithHandle. It then
 * checks the call status and lifts the raw result into a Kotlin type. callCounter starts at 1 for
 * the owning reference, each in-flight call adds one, and destroy removes the owner's one, so the
 * native object is freed only when the count reaches zero.
 */
package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class TaxesSession : Disposable, AutoCloseable, TaxesSessionInterface
{

    // Registers a cleanup action with UniffiLib.CLEANER so the native object is still freed if
    // this wrapper becomes unreachable without destroy or close being called.
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * @suppress
     * This constructor can be used to instantiate a fake object.
     *
     * @param noHandle Placeholder value so we can have a constructor separate from the default Kotlin one, Unit is not used.
     */
    constructor(noHandle: NoHandle) {
        // A handle of 0 marks a fake object; cleanable is null, so the `?.clean()` calls in
        // destroy and callWithHandle do nothing.
        this.handle = 0
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // 1 stands for the owner's reference; 0 means the cleanup has been triggered and no further
    // calls are accepted.
    private val callCounter = AtomicLong(1)

    // Example: with no call running, the count goes from 1 to 0 here and the object is cleaned at
    // once. With one call in flight, it goes from 2 to 1, and that call's finally block does the
    // cleaning.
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

    // Lets `use { }` blocks free the native object; repeated calls reach destroy but change
    // nothing after the first.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Keeps the native object alive for the duration of block, even if destroy runs concurrently
    // on another thread.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero means the owner's count and all call counts are gone and cleanup has run or is
            // running, so the handle must not be used.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // Block receives a fresh handle from uniffiCloneHandle rather than the stored one; the
            // stored handle stays owned by this wrapper.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        /**
         * Runs once, either from an explicit clean or from the cleaner after the wrapper becomes
         * unreachable.
         */
        override fun run() {
            if (handle == 0.toLong()) {
                // Fake object created with `NoHandle`, don't try to free.
                return;
            }
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_rpos_core_fn_free_taxessession(handle, status)
            // Uses the null error handler, since there is no caller here to receive a
            // PosException.
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }

    /**
     * @suppress
     */
    fun uniffiCloneHandle(): Long {
        // A fake object has no native counterpart, so any interface method called on it fails here
        // before reaching UniffiLib.
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        val status = UniffiRustCallStatus()
        val cloned = UniffiLib.uniffi_rpos_core_fn_clone_taxessession(handle, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return cloned
    }

    // Every method below follows the same steps: lower the arguments, call UniffiLib with the
    // handle given to the block, check the status, return the raw result, and lift it once
    // callWithHandle has released its count.
    override fun `categories`(): TaxCategoriesTab {
            return FfiConverterTypeTaxCategoriesTab.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        val _result = UniffiLib.uniffi_rpos_core_fn_method_taxessession_categories(
        it,  _status)
        // An error reported in the status is raised as a PosException, matching the @Throws
        // declarations on TaxesSessionInterface.
        uniffiCheckCallStatus(PosException.ErrorHandler, _status)
        _result
    }
    )
    }
    override fun `codes`(): TaxCodesTab {
            return FfiConverterTypeTaxCodesTab.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        val _result = UniffiLib.uniffi_rpos_core_fn_method_taxessession_codes(
        it,  _status)
        uniffiCheckCallStatus(PosException.ErrorHandler, _status)
        _result
    }
    )
    }
    override fun `deleteRates`(`taxRateIds`: List<Long>): TaxRatesDeleted {
            return FfiConverterTypeTaxRatesDeleted.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        // The list is lowered as a sequence of Longs; an empty list is passed through unchanged.
        val _result = UniffiLib.uniffi_rpos_core_fn_method_taxessession_delete_rates(
        it,
        FfiConverterSequenceLong.lower(`taxRateIds`),
         _status)
        uniffiCheckCallStatus(PosException.ErrorHandler, _status)
        _result
    }
    )
    }
    override fun `jurisdictions`(): TaxJurisdictionsTab {
            return FfiConverterTypeTaxJurisdictionsTab.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        val _result = UniffiLib.uniffi_rpos_core_fn_method_taxessession_jurisdictions(
        it,  _status)
        uniffiCheckCallStatus(PosException.ErrorHandler, _status)
        _result
    }
    )
    }
    override fun `list`(`query`: TaxRatesQuery): TaxRatesList {
            return FfiConverterTypeTaxRatesList.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        val _result = UniffiLib.uniffi_rpos_core_fn_method_taxessession_list(
        it,
        FfiConverterTypeTaxRatesQuery.lower(`query`),
         _status)
        uniffiCheckCallStatus(PosException.ErrorHandler, _status)
        _result
    }
    )
    }
    override fun `rateForm`(`taxRateId`: kotlin.Long?): TaxRateForm {
            return FfiConverterTypeTaxRateForm.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        // A null taxRateId is lowered by FfiConverterOptionalLong as an absent value.
        val _result = UniffiLib.uniffi_rpos_core_fn_method_taxessession_rate_form(
        it,
        FfiConverterOptionalLong.lower(`taxRateId`),
         _status)
        uniffiCheckCallStatus(PosException.ErrorHandler, _status)
        _result
    }
    )
    }
    override fun `saveCategories`(`rows`: List<TaxCategoryRow>): TaxCategoriesSaved {
            return FfiConverterTypeTaxCategoriesSaved.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        // Rows are lowered as one sequence, so the whole list goes across in a single native call.
        val _result = UniffiLib.uniffi_rpos_core_fn_method_taxessession_save_categories(
        it,
        FfiConverterSequenceTypeTaxCategoryRow.lower(`rows`),
         _status)
        uniffiCheckCallStatus(PosException.ErrorHandler, _status)
        _result
    }
    )
    }
    override fun `saveCodes`(`rows`: List<TaxCodeRow>): TaxCodesSaved {
            return FfiConverterTypeTaxCodesSaved.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        val _result = UniffiLib.uniffi_rpos_core_fn_method_taxessession_save_codes(
        it,
        FfiConverterSequenceTypeTaxCodeRow.lower(`rows`),
         _status)
        uniffiCheckCallStatus(PosException.ErrorHandler, _status)
        _result
    }
    )
    }
    override fun `saveJurisdictions`(`rows`: List<TaxJurisdictionRow>): TaxJurisdictionsSaved {
            return FfiConverterTypeTaxJurisdictionsSaved.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        val _result = UniffiLib.uniffi_rpos_core_fn_method_taxessession_save_jurisdictions(
        it,
        FfiConverterSequenceTypeTaxJurisdictionRow.lower(`rows`),
         _status)
        uniffiCheckCallStatus(PosException.ErrorHandler, _status)
        _result
    }
    )
    }
    override fun `saveRate`(`taxRateId`: kotlin.Long?, `fields`: TaxRateFields): TaxRateSaved {
            return FfiConverterTypeTaxRateSaved.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        // As in rateForm, a null taxRateId is lowered as an absent value, alongside the lowered
        // fields.
        val _result = UniffiLib.uniffi_rpos_core_fn_method_taxessession_save_rate(
        it,
        FfiConverterOptionalLong.lower(`taxRateId`),
        FfiConverterTypeTaxRateFields.lower(`fields`),
         _status)
        uniffiCheckCallStatus(PosException.ErrorHandler, _status)
        _result
    }
    )
    }
    override fun `screen`(): TaxesScreen {
            return FfiConverterTypeTaxesScreen.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        val _result = UniffiLib.uniffi_rpos_core_fn_method_taxessession_screen(
        it,  _status)
        uniffiCheckCallStatus(PosException.ErrorHandler, _status)
        _result
    }
    )
    }
    
    
    // An empty companion lets callers declare extension functions on TaxesSession.Companion.
    companion object
    
}
