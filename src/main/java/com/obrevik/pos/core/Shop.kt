/*
 * Exposes one native shop object, held as a Long handle, as Kotlin methods for queries, settings
 * writes, sync steps and module sessions. Every method follows the same path: callWithHandle
 * raises the call counter and passes a freshly cloned handle into one native function inside
 * uniffiRustCallWithError. Arguments go in through an FfiConverter lower call and the result comes
 * back through a lift call. destroy, close and the cleaner share the counter, the wasDestroyed
 * flag and the cleanable, so the native shop is freed once, after the last running call has left.
 * An object built with NoHandle has no native object, so cleaning it does nothing and any method
 * call fails in uniffiCloneHandle.
 */
package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * A signed-in person's open shop: the modules they may open, sync with the office and device settings.
 */
public open class Shop : Disposable, AutoCloseable, ShopInterface
{

    // The cleaner frees the native object if this becomes unreachable without destroy or close.
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        // The stored handle is never passed to a method function directly; each call gets a clone
        // from uniffiCloneHandle, and this original is released only by UniffiCleanAction.
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    // Handle 0 marks a placeholder with no native object.
    constructor(noHandle: NoHandle) {
        // Both UniffiCleanAction.run and uniffiCloneHandle test for this 0, so a NoHandle object
        // never reaches a native clone or free.
        this.handle = 0L
        // With no cleanable, the clean calls in destroy and in callWithHandle's finally do nothing
        // for this object.
        this.cleanable = null
    }

    // Set once in a constructor and never reassigned, so every call for the object's lifetime
    // clones the same native shop.
    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // 1 for the object itself plus one per running call; the native object is freed at 0.
    private val callCounter: AtomicLong = AtomicLong(1L)

    // Worked case: the counter starts at 1; two calls in flight raise it to 3; destroy drops it to
    // 2, the first call to finish leaves 1, and the second reaches 0 and cleans.
    override fun destroy() {
        // Only the first call takes effect.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This removes the object's own 1, so the native shop is freed here only when no call
            // is running; otherwise the freeing is left to the last callWithHandle.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // destroy already lets only its first caller through, so closing twice or closing after
    // destroy does nothing; AutoCloseable lets a use block or try-with-resources end the object.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Holds the counter above zero for the whole block, so the cleaner cannot free the native shop
    // while the block is using a handle derived from it; the count is released in finally even if
    // the block throws.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Compare-and-set retry loop, so a concurrent destroy cannot free the handle mid-call.
        do {
            // The value is read before the test, and the compareAndSet below only succeeds if no
            // destroy or other call changed it in between; otherwise the loop reads again.
            val c = this.callCounter.get()
            // The counter reaches 0 only after destroy has removed the object's own 1 and every
            // running call has left, so the native shop is already freed.
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            // Stops c + 1 from wrapping to a negative count, which would break the zero test that
            // triggers freeing.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // From here on this call owns one unit of the counter, and the finally below gives it back
        // on every exit path.
        try {
            // Cloning happens inside the try, so if it throws (as it does for a NoHandle object)
            // the counter still drops back. Worked case: c = 1, the increment makes 2, the block
            // runs, and finally returns it to 1.
            return block(this.uniffiCloneHandle())
        } finally {
            // The last call to leave after destroy does the freeing.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Holds only the handle, so the cleaner action never keeps this object reachable.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        /**
         * Runs when clean() is called or when the cleaner finds this Shop unreachable; it reads
         * only the captured handle, never the Shop.
         */
        override fun run() {
            if (handle == 0.toLong()) {
                // Fake object created with `NoHandle`, don't try to free.
                return
            }
            // This is the only place in this class that calls the native free function for a shop.
            uniffiRustCall { status ->
                UniffiLib.uniffi_rpos_core_fn_free_shop(handle, status)
            }
        }
    }

    // Gives each native method call its own clone of the handle instead of the stored one. It is
    // public, so code outside callWithHandle can call it, but only callWithHandle holds the
    // counter around it.
    fun uniffiCloneHandle(): Long {
        if (handle == 0.toLong()) {
            // Reached when a method is called on a NoHandle object; callWithHandle's finally still
            // undoes its increment.
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        // This uses uniffiRustCall, not uniffiRustCallWithError, so a failed clone is not routed
        // through the PosException handler that the method calls below pass.
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_rpos_core_fn_clone_shop(handle, status)
        }
    }

    /** Let this person sign in on this device offline, with the password they just used online. */
    @Throws(PosException::class)
    override fun `allowOffline`(`personId`: kotlin.Long, `password`: kotlin.String, `signedInAt`: kotlin.Long) {
        // Returns nothing and is called only for its effect. personId and signedInAt are both
        // Longs and are lowered in this fixed order, so swapping them at a call site compiles but
        // sends the wrong values.
        callWithHandle {
            uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_shop_allow_offline(
                    it,
                    FfiConverterLong.lower(`personId`),
                    FfiConverterString.lower(`password`),
                    FfiConverterLong.lower(`signedInAt`),
                    _status,
                )
            }
        }
    }

    // Each Boolean getter below works the same way: the native function returns a lowered value
    // and FfiConverterBoolean.lift turns it back into a Kotlin Boolean after callWithHandle has
    // released the counter.
    @Throws(PosException::class)
    override fun `attributesShown`(): kotlin.Boolean {
        return FfiConverterBoolean.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_attributes_shown(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // The result goes through FfiConverterOptionalLong, so callers must handle null as well as a
    // number.
    @Throws(PosException::class)
    override fun `birMachineId`(): kotlin.Long? {
        return FfiConverterOptionalLong.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_bir_machine_id(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // setDevice lowers the same DeviceInfo type that this lifts, so the two use one conversion in
    // each direction.
    @Throws(PosException::class)
    override fun `device`(): DeviceInfo {
        return FfiConverterTypeDeviceInfo.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_device(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // The native side produces the String, and FfiConverterString.lift turns it into a Kotlin
    // String.
    @Throws(PosException::class)
    override fun `edition`(): kotlin.String {
        return FfiConverterString.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_edition(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This method takes no arguments; only the cloned handle is passed to the native side.
    @Throws(PosException::class)
    override fun `editsModules`(): kotlin.Boolean {
        return FfiConverterBoolean.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_edits_modules(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This is a plain String getter; any native failure reaches the caller as PosException through
    // the handler passed in.
    @Throws(PosException::class)
    override fun `file`(): kotlin.String {
        return FfiConverterString.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_file(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /** Export the free shop's data in chunks of [chunkRows] rows. */
    @Throws(PosException::class)
    override fun `freeExport`(`now`: kotlin.String, `chunkRows`: kotlin.UInt): FreeExport {
        // Here now is a String, unlike the Long now taken by the sync methods, so the two kinds of
        // time value cannot be passed to each other's methods. chunkRows is an unsigned Int
        // lowered through FfiConverterUInt.
        return FfiConverterTypeFreeExport.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_free_export(
                        it,
                        FfiConverterString.lower(`now`),
                        FfiConverterUInt.lower(`chunkRows`),
                        _status,
                    )
                }
            }
        )
    }

    // moduleId is lowered as a String and the answer is lifted as a Boolean; nothing on the Kotlin
    // side checks the id before the call.
    @Throws(PosException::class)
    override fun `hasModule`(`moduleId`: kotlin.String): kotlin.Boolean {
        return FfiConverterBoolean.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_has_module(
                        it,
                        FfiConverterString.lower(`moduleId`),
                        _status,
                    )
                }
            }
        )
    }

    // The whole ShopInfo is built by FfiConverterTypeShopInfo.lift from one native result.
    @Throws(PosException::class)
    override fun `info`(): ShopInfo {
        return FfiConverterTypeShopInfo.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_info(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // Takes the same String form of now as freeExport, openReceiving and openRegister.
    @Throws(PosException::class)
    override fun `limits`(`now`: kotlin.String): Limits {
        return FfiConverterTypeLimits.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_limits(
                        it,
                        FfiConverterString.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    // Like the other two load calls below, it takes no arguments, returns nothing and is one
    // native call; only a thrown PosException tells the caller it failed.
    @Throws(PosException::class)
    override fun `loadTestMachine`() {
        callWithHandle {
            uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_shop_load_test_machine(
                    it,
                    _status,
                )
            }
        }
    }

    // This is the same shape as loadTestMachine, with a different native function.
    @Throws(PosException::class)
    override fun `loadTestShop`() {
        callWithHandle {
            uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_shop_load_test_shop(
                    it,
                    _status,
                )
            }
        }
    }

    // This is the same shape as the two load calls above.
    @Throws(PosException::class)
    override fun `loadTestVatExempt`() {
        callWithHandle {
            uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_shop_load_test_vat_exempt(
                    it,
                    _status,
                )
            }
        }
    }

    // This is a separate native call from openActivityLog; nothing in this class makes
    // openActivityLog check this answer first.
    @Throws(PosException::class)
    override fun `mayOpenActivityLog`(): kotlin.Boolean {
        return FfiConverterBoolean.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_may_open_activity_log(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // group is lowered as a String, and the reply is lifted as a List of MenuModule by the
    // sequence converter, so an empty list is a possible result rather than an error.
    @Throws(PosException::class)
    override fun `menu`(`group`: kotlin.String): List<MenuModule> {
        return FfiConverterSequenceTypeMenuModule.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_menu(
                        it,
                        FfiConverterString.lower(`group`),
                        _status,
                    )
                }
            }
        )
    }

    // Each String in the list is lifted by FfiConverterSequenceString from the single native
    // result.
    @Throws(PosException::class)
    override fun `officeTiles`(): List<kotlin.String> {
        return FfiConverterSequenceString.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_office_tiles(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // The counter is held only while the native open runs; once this returns, the lifted session
    // is a separate object, and later calls on it do not go through this Shop's callWithHandle.
    @Throws(PosException::class)
    override fun `openActivityLog`(): ActivityLogSession {
        return FfiConverterTypeActivityLogSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_activity_log(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the same open pattern: one native call, its result lifted into a new session
    // object by that type's converter.
    @Throws(PosException::class)
    override fun `openAttributes`(): AttributesSession {
        return FfiConverterTypeAttributesSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_attributes(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // The returned session is not stored by the Shop, so keeping and ending it is the caller's
    // job.
    @Throws(PosException::class)
    override fun `openCashups`(): CashupsSession {
        return FfiConverterTypeCashupsSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_cashups(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This has the same shape as the other open calls; a failure surfaces as PosException and no
    // session is returned.
    @Throws(PosException::class)
    override fun `openCustomers`(): CustomersSession {
        return FfiConverterTypeCustomersSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_customers(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the open pattern; no arguments beyond the cloned handle.
    @Throws(PosException::class)
    override fun `openDevices`(): DevicesSession {
        return FfiConverterTypeDevicesSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_devices(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the same pattern as openDevices with its own native function and converter.
    @Throws(PosException::class)
    override fun `openEmployees`(): EmployeesSession {
        return FfiConverterTypeEmployeesSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_employees(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the open pattern; the lifted session type matches this method's return type.
    @Throws(PosException::class)
    override fun `openExpenseCategories`(): ExpenseCategoriesSession {
        return FfiConverterTypeExpenseCategoriesSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_expense_categories(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the open pattern with no arguments.
    @Throws(PosException::class)
    override fun `openExpenses`(): ExpensesSession {
        return FfiConverterTypeExpensesSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_expenses(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the open pattern with no arguments.
    @Throws(PosException::class)
    override fun `openGiftcards`(): GiftcardsSession {
        return FfiConverterTypeGiftcardsSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_giftcards(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the open pattern with no arguments.
    @Throws(PosException::class)
    override fun `openHome`(): HomeSession {
        return FfiConverterTypeHomeSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_home(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the open pattern with no arguments.
    @Throws(PosException::class)
    override fun `openItemKits`(): ItemKitsSession {
        return FfiConverterTypeItemKitsSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_item_kits(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the open pattern with no arguments.
    @Throws(PosException::class)
    override fun `openItems`(): ItemsSession {
        return FfiConverterTypeItemsSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_items(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the open pattern with no arguments.
    @Throws(PosException::class)
    override fun `openNotices`(): NoticesSession {
        return FfiConverterTypeNoticesSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_notices(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the open pattern with no arguments.
    @Throws(PosException::class)
    override fun `openPhones`(): PhonesSession {
        return FfiConverterTypePhonesSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_phones(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the open pattern with no arguments.
    @Throws(PosException::class)
    override fun `openReadings`(): ReadingsSession {
        return FfiConverterTypeReadingsSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_readings(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // Unlike most open calls, this one passes now, as a String lowered before the native call.
    @Throws(PosException::class)
    override fun `openReceiving`(`now`: kotlin.String): ReceivingSession {
        return FfiConverterTypeReceivingSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_receiving(
                        it,
                        FfiConverterString.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    // This follows the open pattern with no arguments.
    @Throws(PosException::class)
    override fun `openRefer`(): ReferSession {
        return FfiConverterTypeReferSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_refer(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // Like openReceiving, this passes the String form of now along with the handle.
    @Throws(PosException::class)
    override fun `openRegister`(`now`: kotlin.String): RegisterSession {
        return FfiConverterTypeRegisterSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_register(
                        it,
                        FfiConverterString.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    // The ReportsSession returned here is the object whose screen, open, rows and lines calls
    // serve the reports pages.
    @Throws(PosException::class)
    override fun `openReports`(): ReportsSession {
        return FfiConverterTypeReportsSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_reports(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the open pattern with no arguments.
    @Throws(PosException::class)
    override fun `openSettings`(): SettingsSession {
        return FfiConverterTypeSettingsSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_settings(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the open pattern with no arguments.
    @Throws(PosException::class)
    override fun `openSuppliers`(): SuppliersSession {
        return FfiConverterTypeSuppliersSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_suppliers(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the open pattern with no arguments.
    @Throws(PosException::class)
    override fun `openTaxes`(): TaxesSession {
        return FfiConverterTypeTaxesSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_taxes(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the open pattern with no arguments.
    @Throws(PosException::class)
    override fun `openTimesheet`(): TimesheetSession {
        return FfiConverterTypeTimesheetSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_timesheet(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This follows the open pattern with no arguments.
    @Throws(PosException::class)
    override fun `openTraining`(): TrainingSession {
        return FfiConverterTypeTrainingSession.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_open_training(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // The Long is lifted as is; allowOffline and syncSetPersonToken take a personId Long of the
    // same type.
    @Throws(PosException::class)
    override fun `personId`(): kotlin.Long {
        return FfiConverterLong.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_person_id(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /** Read the office's answer to [webPassRequest]. */
    @Throws(PosException::class)
    override fun `readWebPass`(`status`: kotlin.UShort, `body`: kotlin.String): WebPass {
        // status is lowered as an unsigned Short and body as a String; turning them into a
        // WebPass, or into a PosException, is done on the native side.
        return FfiConverterTypeWebPass.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_read_web_pass(
                        it,
                        FfiConverterUShort.lower(`status`),
                        FfiConverterString.lower(`body`),
                        _status,
                    )
                }
            }
        )
    }

    // setRegisterView is the matching write call; it returns a RegisterViewSaved rather than this
    // type.
    @Throws(PosException::class)
    override fun `registerViewChoice`(): RegisterViewChoice {
        return FfiConverterTypeRegisterViewChoice.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_register_view_choice(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This returns a plain Long with no optional wrapper, unlike birMachineId.
    @Throws(PosException::class)
    override fun `saleLocation`(): kotlin.Long {
        return FfiConverterLong.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_sale_location(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    // This is the write half of device(): the DeviceInfo is lowered whole and nothing is returned,
    // so success is known only by the absence of PosException.
    @Throws(PosException::class)
    override fun `setDevice`(`device`: DeviceInfo) {
        callWithHandle {
            uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_shop_set_device(
                    it,
                    FfiConverterTypeDeviceInfo.lower(`device`),
                    _status,
                )
            }
        }
    }

    // view is passed as a free String; any check of its value happens on the native side and fails
    // as PosException.
    @Throws(PosException::class)
    override fun `setRegisterView`(`view`: kotlin.String): RegisterViewSaved {
        return FfiConverterTypeRegisterViewSaved.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_set_register_view(
                        it,
                        FfiConverterString.lower(`view`),
                        _status,
                    )
                }
            }
        )
    }

    // This returns nothing; the template String is lowered and passed as is.
    @Throws(PosException::class)
    override fun `setTestReceiptTemplate`(`template`: kotlin.String) {
        callWithHandle {
            uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_shop_set_test_receipt_template(
                    it,
                    FfiConverterString.lower(`template`),
                    _status,
                )
            }
        }
    }

    // This only reports a Boolean; the key itself is written through syncSetUnlockKey and is never
    // read back by any method here.
    @Throws(PosException::class)
    override fun `syncHasUnlockKey`(): kotlin.Boolean {
        return FfiConverterBoolean.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_sync_has_unlock_key(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /** Import a downloaded copy of the shop into this device file. */
    @Throws(PosException::class)
    override fun `syncImportCopy`(`gzFile`: kotlin.String, `manifest`: CopyManifest, `deviceId`: kotlin.Long, `now`: kotlin.Long): CopyImported {
        // deviceId and now are both Longs lowered in this order, so swapping them compiles
        // silently. The manifest goes through its own converter, and gzFile is passed as a plain
        // String.
        return FfiConverterTypeCopyImported.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_sync_import_copy(
                        it,
                        FfiConverterString.lower(`gzFile`),
                        FfiConverterTypeCopyManifest.lower(`manifest`),
                        FfiConverterLong.lower(`deviceId`),
                        FfiConverterLong.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    // Takes now as a Long, like every sync method, and returns a String built by the native side.
    @Throws(PosException::class)
    override fun `syncPersonHeader`(`now`: kotlin.Long): kotlin.String {
        return FfiConverterString.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_sync_person_header(
                        it,
                        FfiConverterLong.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    // This has the same argument shape as syncPushAnswer: an unsigned Short status, a String body
    // and a Long now, lifted here into a PullResult.
    @Throws(PosException::class)
    override fun `syncPullAnswer`(`status`: kotlin.UShort, `body`: kotlin.String, `now`: kotlin.Long): PullResult {
        return FfiConverterTypePullResult.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_sync_pull_answer(
                        it,
                        FfiConverterUShort.lower(`status`),
                        FfiConverterString.lower(`body`),
                        FfiConverterLong.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    // limit is an unsigned Int, so negative values cannot be expressed; the result is a String
    // produced by the native side.
    @Throws(PosException::class)
    override fun `syncPullQuery`(`limit`: kotlin.UInt): kotlin.String {
        return FfiConverterString.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_sync_pull_query(
                        it,
                        FfiConverterUInt.lower(`limit`),
                        _status,
                    )
                }
            }
        )
    }

    // This mirrors syncPullAnswer's arguments but lifts a PushResult instead.
    @Throws(PosException::class)
    override fun `syncPushAnswer`(`status`: kotlin.UShort, `body`: kotlin.String, `now`: kotlin.Long): PushResult {
        return FfiConverterTypePushResult.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_sync_push_answer(
                        it,
                        FfiConverterUShort.lower(`status`),
                        FfiConverterString.lower(`body`),
                        FfiConverterLong.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    // maxOps is an unsigned Int lowered through FfiConverterUInt; the batch is returned as a
    // lifted PushBatch.
    @Throws(PosException::class)
    override fun `syncPushBatch`(`maxOps`: kotlin.UInt): PushBatch {
        return FfiConverterTypePushBatch.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_sync_push_batch(
                        it,
                        FfiConverterUInt.lower(`maxOps`),
                        _status,
                    )
                }
            }
        )
    }

    // personId and expiresAt are both Longs lowered in this order; swapping them compiles but
    // stores wrong values.
    @Throws(PosException::class)
    override fun `syncSetPersonToken`(`personId`: kotlin.Long, `token`: kotlin.String, `expiresAt`: kotlin.Long) {
        callWithHandle {
            uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_shop_sync_set_person_token(
                    it,
                    FfiConverterLong.lower(`personId`),
                    FfiConverterString.lower(`token`),
                    FfiConverterLong.lower(`expiresAt`),
                    _status,
                )
            }
        }
    }

    // The ByteArray goes through FfiConverterByteArray.lower; nothing in this method checks its
    // length.
    @Throws(PosException::class)
    override fun `syncSetUnlockKey`(`unlockKey`: kotlin.ByteArray) {
        callWithHandle {
            uniffiRustCallWithError(PosException) { _status ->
                UniffiLib.uniffi_rpos_core_fn_method_shop_sync_set_unlock_key(
                    it,
                    FfiConverterByteArray.lower(`unlockKey`),
                    _status,
                )
            }
        }
    }

    // Takes now as a Long, like the other sync methods, and lifts a SyncStatus.
    @Throws(PosException::class)
    override fun `syncStatus`(`now`: kotlin.Long): SyncStatus {
        return FfiConverterTypeSyncStatus.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_sync_status(
                        it,
                        FfiConverterLong.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    /** The signed request for a web dashboard link to [page]. */
    @Throws(PosException::class)
    override fun `webPassRequest`(`page`: kotlin.String, `unixNow`: kotlin.Long): OfficeRequest {
        // Here the time is named unixNow and passed as a Long. The result is an OfficeRequest
        // lifted from the native reply.
        return FfiConverterTypeOfficeRequest.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_shop_web_pass_request(
                        it,
                        FfiConverterString.lower(`page`),
                        FfiConverterLong.lower(`unixNow`),
                        _status,
                    )
                }
            }
        )
    }

    // This companion is empty, but it gives other code a Shop.Companion to attach extension
    // functions to.
    companion object
}
