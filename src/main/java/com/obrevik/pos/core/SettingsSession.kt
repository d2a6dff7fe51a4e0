/*
 * Wraps a native settings session that is reached through a numeric handle, and exposes its
 * operations as Kotlin methods. Every operation goes through callWithHandle: it raises a reference
 * counter, clones the handle, and passes the clone to a native function along with arguments
 * lowered by FfiConverter objects. The returned value is lifted into a Kotlin result type, and a
 * native error status is raised as PosException. The counter starts at 1 for the object's own
 * share. Whichever of destroy or an in-flight call brings the counter to zero runs the cleanup
 * that frees the handle, and any later call throws IllegalStateException.
 */
package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Declared open, so subclasses can read the protected handle and cleanable fields.
 */
open class SettingsSession : Disposable, AutoCloseable, SettingsSessionInterface
{

    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // The cleanup action is registered with the cleaner, so it can run either through an
        // explicit clean() once the counter reaches zero or through the cleaner when this object
        // becomes unreachable without being destroyed.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * Creates an object with no connected Rust object. Any attempt to actually use an
     * object constructed this way will fail.
     */
    constructor(noHandle: NoHandle) {
        // With handle 0 and no cleanable, destroy has nothing to free. A method call gets past the
        // counter check, but uniffiCloneHandle then throws InternalException, and the finally
        // block restores the counter.
        this.handle = 0L
        this.cleanable = null
    }

    // Never passed to native methods directly; callWithHandle hands them a clone made by
    // uniffiCloneHandle.
    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // Counts the object's own share (the initial 1) plus one per call in progress. Zero means the
    // native handle has been or is being freed.
    private val callCounter: AtomicLong = AtomicLong(1L)

    // Example: the counter is 1 and one call is running, so it is 2. destroy drops it to 1 and
    // frees nothing. When the call finishes it drops to 0, and that call runs clean() instead.
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // The safe call skips cleanup for objects made with NoHandle, where cleanable is
                // null.
                cleanable?.clean()
            }
        }
    }

    // Repeated or concurrent close calls are harmless, because destroy's compareAndSet lets only
    // the first one decrement the counter.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Because it is inline, block runs in the caller's frame, and exceptions from the native call
    // propagate after the counter has been decremented in finally.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            // Reads the count before deciding; compareAndSet below fails and the loop retries if
            // another thread changed it in between.
            val c = this.callCounter.get()
            // A count of zero means destroy has already released the object's share and no call is
            // holding it, so cleanup may already have run.
            if (c == 0L) {
                throw IllegalStateException("${javaClass.simpleName} object has already been destroyed")
            }
            // Stops the increment from wrapping Long.MAX_VALUE around to a negative count, which
            // would break the zero check.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block receives a freshly cloned handle rather than the stored field, and the
            // counter stays above zero for the whole call.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // If destroy ran while this call was in progress, this decrement is the last one,
                // so cleanup happens here.
                cleanable?.clean()
            }
        }
    }

    public fun uniffiCloneHandle(): Long {
        // Only the NoHandle constructor sets handle to 0, so this rejects those objects before any
        // native call.
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        // Uses uniffiRustCall rather than uniffiRustCallWithError, since no PosException is mapped
        // for the clone call.
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_rpos_core_fn_clone_settingssession(handle, status)
        }
    }

    // No primary constructor declared for this class.

    companion object {

    }

    
    // Like every operation below, the arguments are lowered in order, `it` is the cloned handle
    // from callWithHandle, and _status carries a native error, which is raised as PosException
    // before lift runs.
    @Throws(PosException::class)override fun `archiveLocation`(`locationId`: kotlin.Long, `now`: kotlin.String): SettingsSaved {
        return FfiConverterTypeSettingsSaved.lift(
            callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_settingssession_archive_location(
                        it,
                        FfiConverterLong.lower(`locationId`),FfiConverterString.lower(`now`),_status)
                }
            }
        )
    }
    
    @Throws(PosException::class)override fun `archiveWallet`(`walletId`: kotlin.Long, `archived`: kotlin.Boolean, `now`: kotlin.String): SettingsSaved {
        return FfiConverterTypeSettingsSaved.lift(
            callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_settingssession_archive_wallet(
                        it,
                        FfiConverterLong.lower(`walletId`),FfiConverterBoolean.lower(`archived`),FfiConverterString.lower(`now`),_status)
                }
            }
        )
    }
    
    // A null machineId is passed through FfiConverterOptionalLong rather than rejected on the
    // Kotlin side.
    @Throws(PosException::class)override fun `machineForm`(`machineId`: kotlin.Long?): SettingsMachineForm {
        return FfiConverterTypeSettingsMachineForm.lift(
            callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_settingssession_machine_form(
                        it,
                        FfiConverterOptionalLong.lower(`machineId`),_status)
                }
            }
        )
    }
    
    @Throws(PosException::class)override fun `removeMachine`(`machineId`: kotlin.Long, `now`: kotlin.String): SettingsSaved {
        return FfiConverterTypeSettingsSaved.lift(
            callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_settingssession_remove_machine(
                        it,
                        FfiConverterLong.lower(`machineId`),FfiConverterString.lower(`now`),_status)
                }
            }
        )
    }
    
    @Throws(PosException::class)override fun `restoreLocation`(`locationId`: kotlin.Long, `now`: kotlin.String): SettingsSaved {
        return FfiConverterTypeSettingsSaved.lift(
            callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_settingssession_restore_location(
                        it,
                        FfiConverterLong.lower(`locationId`),FfiConverterString.lower(`now`),_status)
                }
            }
        )
    }
    
    // The fields list is lowered as one sequence, so its order is kept as given.
    @Throws(PosException::class)override fun `save`(`tab`: kotlin.String, `fields`: List<SettingsField>, `now`: kotlin.String): SettingsSaved {
        return FfiConverterTypeSettingsSaved.lift(
            callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_settingssession_save(
                        it,
                        FfiConverterString.lower(`tab`),FfiConverterSequenceTypeSettingsField.lower(`fields`),FfiConverterString.lower(`now`),_status)
                }
            }
        )
    }
    
    // Takes an optional machineId like machineForm and returns its own SettingsMachineSaved type
    // instead of SettingsSaved.
    @Throws(PosException::class)override fun `saveMachine`(`machineId`: kotlin.Long?, `fields`: List<SettingsField>, `now`: kotlin.String): SettingsMachineSaved {
        return FfiConverterTypeSettingsMachineSaved.lift(
            callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_settingssession_save_machine(
                        it,
                        FfiConverterOptionalLong.lower(`machineId`),FfiConverterSequenceTypeSettingsField.lower(`fields`),FfiConverterString.lower(`now`),_status)
                }
            }
        )
    }
    
    @Throws(PosException::class)override fun `saveRows`(`tab`: kotlin.String, `enabled`: kotlin.Boolean, `rows`: List<SettingsRowPost>, `now`: kotlin.String): SettingsSaved {
        return FfiConverterTypeSettingsSaved.lift(
            callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_settingssession_save_rows(
                        it,
                        FfiConverterString.lower(`tab`),FfiConverterBoolean.lower(`enabled`),FfiConverterSequenceTypeSettingsRowPost.lower(`rows`),FfiConverterString.lower(`now`),_status)
                }
            }
        )
    }
    
    // lat, lng and radius are passed as strings, unparsed, so any validation of them happens on
    // the native side.
    @Throws(PosException::class)override fun `saveSpot`(`locationId`: kotlin.Long, `lat`: kotlin.String, `lng`: kotlin.String, `radius`: kotlin.String, `now`: kotlin.String): SettingsSpotSaved {
        return FfiConverterTypeSettingsSpotSaved.lift(
            callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_settingssession_save_spot(
                        it,
                        FfiConverterLong.lower(`locationId`),FfiConverterString.lower(`lat`),FfiConverterString.lower(`lng`),FfiConverterString.lower(`radius`),FfiConverterString.lower(`now`),_status)
                }
            }
        )
    }
    
    @Throws(PosException::class)override fun `saveWalletFees`(`walletId`: kotlin.Long, `fields`: List<SettingsField>, `now`: kotlin.String): SettingsFeesSaved {
        return FfiConverterTypeSettingsFeesSaved.lift(
            callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_settingssession_save_wallet_fees(
                        it,
                        FfiConverterLong.lower(`walletId`),FfiConverterSequenceTypeSettingsField.lower(`fields`),FfiConverterString.lower(`now`),_status)
                }
            }
        )
    }
    
    // Takes no arguments besides the handle and the status.
    @Throws(PosException::class)override fun `screen`(): SettingsScreen {
        return FfiConverterTypeSettingsScreen.lift(
            callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_settingssession_screen(
                        it,
                        _status)
                }
            }
        )
    }
    
    @Throws(PosException::class)override fun `setSwitch`(`tab`: kotlin.String, `on`: kotlin.Boolean, `now`: kotlin.String): SettingsSaved {
        return FfiConverterTypeSettingsSaved.lift(
            callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_settingssession_set_switch(
                        it,
                        FfiConverterString.lower(`tab`),FfiConverterBoolean.lower(`on`),FfiConverterString.lower(`now`),_status)
                }
            }
        )
    }
    
    @Throws(PosException::class)override fun `spotForm`(`locationId`: kotlin.Long): SettingsSpotForm {
        return FfiConverterTypeSettingsSpotForm.lift(
            callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_settingssession_spot_form(
                        it,
                        FfiConverterLong.lower(`locationId`),_status)
                }
            }
        )
    }
    
    // The device record is lowered with its own converter, FfiConverterTypeSettingsDevice, next to
    // the tab name and timestamp.
    @Throws(PosException::class)override fun `tab`(`tab`: kotlin.String, `now`: kotlin.String, `device`: SettingsDevice): SettingsPage {
        return FfiConverterTypeSettingsPage.lift(
            callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_settingssession_tab(
                        it,
                        FfiConverterString.lower(`tab`),FfiConverterString.lower(`now`),FfiConverterTypeSettingsDevice.lower(`device`),_status)
                }
            }
        )
    }
    
    @Throws(PosException::class)override fun `walletFees`(`walletId`: kotlin.Long): SettingsFeesForm {
        return FfiConverterTypeSettingsFeesForm.lift(
            callWithHandle {
                    uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_settingssession_wallet_fees(
                        it,
                        FfiConverterLong.lower(`walletId`),_status)
                }
            }
        )
    }

    
    // Captures only the Long handle, never the session, so the registered action keeps no
    // reference that would keep the session reachable.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            // Guards against a zero handle, so a zero value never reaches the native free
            // function.
            if (handle == 0L) {
                return
            }
            // Frees the native session by its original handle; clones passed to calls are not
            // freed here.
            uniffiRustCall { status ->
                UniffiLib.uniffi_rpos_core_fn_free_settingssession(handle, status)
            }
        }
    }
    
}
