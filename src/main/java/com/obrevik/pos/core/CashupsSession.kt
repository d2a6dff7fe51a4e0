/*
 * Wraps a handle to a native cash-up session and exposes its operations as Kotlin methods. Each
 * session method lowers its arguments through FfiConverter objects, calls a UniffiLib function
 * with a cloned handle, checks the returned status and lifts the result back to a Kotlin type. The
 * callCounter starts at 1 for the owner's reference. callWithHandle raises it for the length of
 * each call, and destroy removes the initial 1, so the native free in UniffiCleanAction runs only
 * after the owner and every in-flight call have let go. The cleaner registration also frees the
 * handle if the object becomes unreachable without destroy being called.
 */
package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class CashupsSession: Disposable, AutoCloseable, CashupsSessionInterface
{
    // Takes ownership of the given handle. Registering with the cleaner makes UniffiCleanAction
    // run either when cleanable.clean is called or when this object becomes unreachable, whichever
    // comes first.
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable =  UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    // Builds a placeholder with handle 0 and no cleanable, so nothing is ever freed for it.
    // Because uniffiCloneHandle throws on handle 0, every session method called on such an object
    // fails with InternalException.
    constructor(noHandle: NoHandle) {
        this.handle = 0
        this.cleanable =  null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?
    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // 1 stands for the owner's reference and each running call adds one. 0 means the handle has
    // been freed and no further calls are allowed.
    private val callCounter: AtomicLong = AtomicLong(1L)

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // If a call is still running, the counter stays above 0 here, and the free happens
                // in that call's finally block instead.
                cleanable?.clean()
            }
        }
    }

    // Lets the session be used with Kotlin's use or with try-with-resources. Repeated calls are
    // harmless because destroy ignores every call after the first.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // With no other activity, a call moves the counter from 1 to 2, runs the block and drops it
    // back to 1. If destroy runs during the block, the count goes from 2 to 1, and this finally
    // block then takes it to 0 and frees the handle.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            // Refuses to increment rather than wrap to Long.MIN_VALUE, which would let the zero
            // test never fire.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block receives the handle returned by the clone call, not this.handle itself.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }
    
    // Asks the native library for another handle for this session. A failing status is turned into
    // an exception by uniffiCheckCallStatus using the null error handler.
    fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        val status = UniffiRustCallStatus()
        val clonedHandle = UniffiLib.uniffi_rpos_core_fn_clone_cashupssession(handle, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return clonedHandle
    }

    companion object

        // Every session method below repeats the same steps. Arguments are lowered in declaration
        // order, and the status object is passed last. uniffiCheckCallStatus throws PosException
        // on an error status before the value is returned. The raw value is lifted only after
        // callWithHandle has released its count.
        @Throws(PosException::class) override fun `chooseBranch`(`locationId`: kotlin.Long,`now`: kotlin.String): CashupsToday {
    return FfiConverterTypeCashupsToday.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_choose_branch(it,
        FfiConverterLong.lower(`locationId`),
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
        // Requires closing fields, unlike closingForm, where they may be null. now is a String in
        // every method and is passed through without any checking on this side.
        @Throws(PosException::class) override fun `closeShift`(`cashupId`: kotlin.Long,`fields`: ClosingFields,`now`: kotlin.String): CloseShiftResult {
    return FfiConverterTypeCloseShiftResult.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_close_shift(it,
        FfiConverterLong.lower(`cashupId`),
        FfiConverterTypeClosingFields.lower(`fields`),
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
        // fields is nullable here, and FfiConverterOptionalTypeClosingFields encodes the absent
        // case.
        @Throws(PosException::class) override fun `closingForm`(`cashupId`: kotlin.Long,`fields`: ClosingFields?,`now`: kotlin.String): ClosingForm {
    return FfiConverterTypeClosingForm.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_closing_form(it,
        FfiConverterLong.lower(`cashupId`),
        FfiConverterOptionalTypeClosingFields.lower(`fields`),
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
        // The ids go across as one sequence, and an empty list is still sent in a call. The result
        // type is shared with restore.
        @Throws(PosException::class) override fun `delete`(`cashupIds`: List<kotlin.Long>,`now`: kotlin.String): CashupsDeleted {
    return FfiConverterTypeCashupsDeleted.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_delete(it,
        FfiConverterSequenceLong.lower(`cashupIds`),
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
        // Takes only the timestamp. drawerSave and drawerVoid return the same DrawerResult type.
        @Throws(PosException::class) override fun `drawer`(`now`: kotlin.String): DrawerResult {
    return FfiConverterTypeDrawerResult.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_drawer(it,
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
        // Sends the drawer move fields as one lowered record.
        @Throws(PosException::class) override fun `drawerSave`(`fields`: DrawerMoveFields,`now`: kotlin.String): DrawerResult {
    return FfiConverterTypeDrawerResult.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_drawer_save(it,
        FfiConverterTypeDrawerMoveFields.lower(`fields`),
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
        // Identifies the move by its id and sends the reason text with it.
        @Throws(PosException::class) override fun `drawerVoid`(`moveId`: kotlin.Long,`reason`: kotlin.String,`now`: kotlin.String): DrawerResult {
    return FfiConverterTypeDrawerResult.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_drawer_void(it,
        FfiConverterLong.lower(`moveId`),
        FfiConverterString.lower(`reason`),
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
        // A null cashupId is allowed and is encoded by FfiConverterOptionalLong.
        @Throws(PosException::class) override fun `form`(`cashupId`: kotlin.Long?,`now`: kotlin.String): CashupFormResult {
    return FfiConverterTypeCashupFormResult.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_form(it,
        FfiConverterOptionalLong.lower(`cashupId`),
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
        // The query record is lowered as a whole and passed with the timestamp.
        @Throws(PosException::class) override fun `list`(`query`: CashupsQuery,`now`: kotlin.String): CashupsList {
    return FfiConverterTypeCashupsList.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_list(it,
        FfiConverterTypeCashupsQuery.lower(`query`),
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
        // The amount stays a String end to end, and no numeric parsing happens on the Kotlin side.
        @Throws(PosException::class) override fun `openShift`(`amount`: kotlin.String,`now`: kotlin.String): OpenShiftResult {
    return FfiConverterTypeOpenShiftResult.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_open_shift(it,
        FfiConverterString.lower(`amount`),
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
        // Takes only the timestamp and returns the opening form.
        @Throws(PosException::class) override fun `openingForm`(`now`: kotlin.String): OpeningForm {
    return FfiConverterTypeOpeningForm.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_opening_form(it,
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
        // Takes the same arguments as delete and returns the same CashupsDeleted type.
        @Throws(PosException::class) override fun `restore`(`cashupIds`: List<kotlin.Long>,`now`: kotlin.String): CashupsDeleted {
    return FfiConverterTypeCashupsDeleted.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_restore(it,
        FfiConverterSequenceLong.lower(`cashupIds`),
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
        // A null cashupId is passed through FfiConverterOptionalLong along with the fields.
        @Throws(PosException::class) override fun `save`(`cashupId`: kotlin.Long?,`fields`: CashupFields,`now`: kotlin.String): CashupSaved {
    return FfiConverterTypeCashupSaved.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_save(it,
        FfiConverterOptionalLong.lower(`cashupId`),
        FfiConverterTypeCashupFields.lower(`fields`),
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
        // Takes only the timestamp.
        @Throws(PosException::class) override fun `screen`(`now`: kotlin.String): CashupsScreen {
    return FfiConverterTypeCashupsScreen.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_screen(it,
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
        // Needs a non-null cashup id, unlike form, save and typed.
        @Throws(PosException::class) override fun `slip`(`cashupId`: kotlin.Long,`now`: kotlin.String): CashupSlip {
    return FfiConverterTypeCashupSlip.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_slip(it,
        FfiConverterLong.lower(`cashupId`),
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
        // Returns the same CashupsToday type as chooseBranch but takes no location id.
        @Throws(PosException::class) override fun `today`(`now`: kotlin.String): CashupsToday {
    return FfiConverterTypeCashupsToday.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_today(it,
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
        // Takes the same arguments as save but returns CashupTyped instead of CashupSaved.
        @Throws(PosException::class) override fun `typed`(`cashupId`: kotlin.Long?,`fields`: CashupFields,`now`: kotlin.String): CashupTyped {
    return FfiConverterTypeCashupTyped.lift(callWithHandle {
    val status = UniffiRustCallStatus()
    val value = UniffiLib.uniffi_rpos_core_fn_method_cashupssession_typed(it,
        FfiConverterOptionalLong.lower(`cashupId`),
        FfiConverterTypeCashupFields.lower(`fields`),
        FfiConverterString.lower(`now`),status)
    uniffiCheckCallStatus(PosException, status)
    value
    }
    )
    }
    

    // Holds only the handle value and no reference to the session, so the cleaner can still run it
    // after the session becomes unreachable.
    private class UniffiCleanAction(private val handle: Long): Runnable {
        override fun run() {
            if (handle == 0L) {
                // Fake object created with `NoHandle`, don't free it.
                return
            }
            val status = UniffiRustCallStatus()
            // Runs at most once per registration, because the cleaner does not repeat a clean
            // action that has already run.
            UniffiLib.uniffi_rpos_core_fn_free_cashupssession(handle, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }
}
