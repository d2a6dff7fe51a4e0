/*
 * Wraps a native register session object, identified by a Long handle, and exposes its operations
 * to Kotlin. Each public method borrows the handle through callWithHandle, converts its arguments
 * with the FfiConverter objects, makes one native call and converts the result back into a Kotlin
 * value. Lifetime is reference counted in callCounter: the wrapper itself holds one count and each
 * in-flight call holds one more. Whichever of destroy or the last finishing call brings the count
 * to zero triggers cleanable, whose UniffiCleanAction frees the native object. Every method called
 * after that throws IllegalStateException.
 */
package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * The class is open and implements both Disposable and AutoCloseable, so an instance can be
 * released by calling destroy() directly, by calling close(), or through Kotlin's use block.
 */
open class RegisterSession : Disposable, AutoCloseable, RegisterSessionInterface {

    /**
     * Builds a wrapper around a handle that already refers to a live native session. The cleanup
     * action is registered here, so every wrapper made this way has exactly one cleanable.
     */
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // UniffiCleanAction receives only the raw handle, not this wrapper. This lets the cleaner
        // act on the wrapper once it is unreachable without the action itself keeping the wrapper
        // alive.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * @suppress
     * This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    constructor(noHandle: NoHandle) {
        // A handle of zero marks a fake object. UniffiCleanAction returns early for it and
        // uniffiCloneHandle throws for it. With cleanable null, reaching a zero count frees
        // nothing.
        this.handle = 0
        this.cleanable = null
    }

    /**
     * This handle belongs to the wrapper and is never passed to native methods directly. Each call
     * passes a copy obtained from uniffiCloneHandle.
     */
    protected val handle: Long
    /**
     * Null only for NoHandle instances. For real instances, calling clean() on it runs the
     * registered UniffiCleanAction.
     */
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    /**
     * A reference count that starts at 1 for the wrapper's own reference. Each running call adds
     * one. Example: an idle object is at 1, and a call in progress raises it to 2. If destroy runs
     * during that call, the count drops to 1 and nothing is freed. When the call finishes, the
     * count reaches 0 and the native object is freed then.
     */
    private val callCounter: AtomicLong = AtomicLong(1)

    /**
     * Releases the wrapper's own count exactly once. If calls are still running, the actual free
     * is deferred to the last of them, in callWithHandle's finally block.
     */
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // The count reaches zero here only if no call is in flight. Otherwise
                // callWithHandle performs the clean when the last call ends.
                cleanable?.clean()
            }
        }
    }

    /**
     * Delegates to destroy, so a second close or a close after destroy does nothing beyond the
     * first release.
     */
    @Synchronized
    override fun close() {
        this.destroy()
    }

    /**
     * Runs block with a freshly cloned handle while holding one extra count, so a concurrent
     * destroy cannot free the native object mid-call. Block's result or exception passes through
     * unchanged. Every public method below is built on this.
     */
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            // The loop re-reads the count whenever compareAndSet loses a race, so an increment is
            // never applied to a stale value.
            val c = this.callCounter.get()
            // A count of zero means the native object has already been freed or is being freed. It
            // cannot be revived, so the call is refused.
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            // Refusing at Long.MAX_VALUE keeps the increment from wrapping to a negative count,
            // which would break the zero test.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (!this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The clone happens after the increment, so the stored handle is still valid when it
            // is copied. If uniffiCloneHandle throws, which it does for NoHandle objects, the
            // finally block still undoes the increment.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // If destroy ran while this call was active, this decrement is the one that
                // reaches zero, so the clean happens here instead of in destroy.
                cleanable?.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as the cleaner mustn't maintain a strong reference to underlying resources.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        /**
         * Executed through cleanable, either on an explicit clean() or by the cleaner once the
         * wrapper is unreachable.
         */
        override fun run() {
            // Zero comes only from the NoHandle constructor, so there is no native object to free.
            if (handle == 0L) {
                // Fake object created with `NoHandle`, don't try to free.
                return
            }
            // The free uses the handle captured at registration time, not a clone.
            uniffiRustCall() { status ->
                UniffiLib.uniffi_rpos_core_fn_free_registersession(handle, status)
            }
        }
    }

    /**
     * Returns a new handle to the same native session for a single native method call. The stored
     * handle itself is left unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    fun uniffiCloneHandle(): Long {
        // Fake objects have no native session to copy, so this throws InternalException instead of
        // passing a zero handle to the native side.
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        // Uses plain uniffiRustCall, so any failure during cloning is not reported as a
        // PosException.
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_rpos_core_fn_clone_registersession(handle, status)
        }
    }

    // Public interface members begin here.

    @Throws(PosException::class)
    override fun addItem(item: String): RegisterView {
        // it is the cloned handle from callWithHandle. The item string is lowered as-is, and any
        // interpretation of it happens on the native side. The updated RegisterView is lifted from
        // the returned value.
        return callWithHandle {
            FfiConverterTypeRegisterView.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_add_item(
                                    it,
                                    FfiConverterString.lower(item), status)
                    }
            )
        }
    }

    /**
     * Both paymentType and amount are passed as strings. No parsing or validation of the amount
     * happens in Kotlin, so format errors come back as PosException from the native call.
     */
    @Throws(PosException::class)
    override fun addPayment(paymentType: String, amount: String): RegisterView {
        return callWithHandle {
            FfiConverterTypeRegisterView.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_add_payment(
                                    it,
                                    FfiConverterString.lower(paymentType),
                                    FfiConverterString.lower(amount), status)
                    }
            )
        }
    }

    /**
     * Takes no arguments besides the handle and lifts the native result into a SpecialBuyer.
     */
    @Throws(PosException::class)
    override fun buyer(): SpecialBuyer {
        return callWithHandle {
            FfiConverterTypeSpecialBuyer.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_buyer(
                                    it,
                                    status)
                    }
            )
        }
    }

    /**
     * now is forwarded as a string without being parsed here. The result is the RegisterView
     * returned by the native cancel.
     */
    @Throws(PosException::class)
    override fun cancel(now: String): RegisterView {
        return callWithHandle {
            FfiConverterTypeRegisterView.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_cancel(
                                    it,
                                    FfiConverterString.lower(now), status)
                    }
            )
        }
    }

    /**
     * Unlike most mutating calls, the result is lifted with FfiConverterTypeCompleteResult instead
     * of returning a RegisterView.
     */
    @Throws(PosException::class)
    override fun complete(now: String): CompleteResult {
        return callWithHandle {
            FfiConverterTypeCompleteResult.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_complete(
                                    it,
                                    FfiConverterString.lower(now), status)
                    }
            )
        }
    }

    /**
     * line is lowered as a Long with FfiConverterLong. Range checks, such as for a negative or
     * missing line, are left to the native side and surface as PosException.
     */
    @Throws(PosException::class)
    override fun deleteLine(line: Long): RegisterView {
        return callWithHandle {
            FfiConverterTypeRegisterView.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_delete_line(
                                    it,
                                    FfiConverterLong.lower(line), status)
                    }
            )
        }
    }

    /**
     * The payment is identified by the key string, and the RegisterView after the deletion is
     * returned.
     */
    @Throws(PosException::class)
    override fun deletePayment(key: String): RegisterView {
        return callWithHandle {
            FfiConverterTypeRegisterView.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_delete_payment(
                                    it,
                                    FfiConverterString.lower(key), status)
                    }
            )
        }
    }

    /**
     * Returns Unit because the native result is not lifted. Failure is reported only through
     * PosException.
     */
    @Throws(PosException::class)
    override fun deleteSale(saleId: Long, now: String) {
        callWithHandle {
            uniffiRustCallWithError(PosException) { status ->
                UniffiLib.uniffi_rpos_core_fn_method_registersession_delete_sale(
                    it,
                    FfiConverterLong.lower(saleId),
                    FfiConverterString.lower(now), status)
            }
        }
    }

    /**
     * Follows the same pattern as cancel: now is forwarded as a string and the resulting
     * RegisterView is lifted.
     */
    @Throws(PosException::class)
    override fun discardSuspendedSale(now: String): RegisterView {
        return callWithHandle {
            FfiConverterTypeRegisterView.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_discard_suspended_sale(
                                    it,
                                    FfiConverterString.lower(now), status)
                    }
            )
        }
    }

    /**
     * The LineEdit record is lowered with FfiConverterTypeLineEdit alongside the Long line number,
     * and both go to the native side in a single call.
     */
    @Throws(PosException::class)
    override fun editLine(line: Long, edit: LineEdit): RegisterView {
        return callWithHandle {
            FfiConverterTypeRegisterView.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_edit_line(
                                    it,
                                    FfiConverterLong.lower(line),
                                    FfiConverterTypeLineEdit.lower(edit), status)
                    }
            )
        }
    }

    /**
     * amount and now are both strings. The native reply is lifted into an OpenCashResult, not a
     * RegisterView.
     */
    @Throws(PosException::class)
    override fun openCash(amount: String, now: String): OpenCashResult {
        return callWithHandle {
            FfiConverterTypeOpenCashResult.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_open_cash(
                                    it,
                                    FfiConverterString.lower(amount),
                                    FfiConverterString.lower(now), status)
                    }
            )
        }
    }

    /**
     * A read of the current view that sends no arguments besides the handle.
     */
    @Throws(PosException::class)
    override fun page(): RegisterView {
        return callWithHandle {
            FfiConverterTypeRegisterView.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_page(
                                    it,
                                    status)
                    }
            )
        }
    }

    /**
     * Needs both saleId and now. The native reply is lifted into a Receipt.
     */
    @Throws(PosException::class)
    override fun receipt(saleId: Long, now: String): Receipt {
        return callWithHandle {
            FfiConverterTypeReceipt.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_receipt(
                                    it,
                                    FfiConverterLong.lower(saleId),
                                    FfiConverterString.lower(now), status)
                    }
            )
        }
    }

    override fun recovery(): Recovery {
        return callWithHandle {
            FfiConverterTypeRecovery.lift(
                    uniffiRustCall() { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_recovery(
                                    it,
                                    status)
                    }
            )
        }
    }

    /**
     * Sends only the handle and returns the RegisterView after the customer is cleared.
     */
    @Throws(PosException::class)
    override fun removeCustomer(): RegisterView {
        return callWithHandle {
            FfiConverterTypeRegisterView.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_remove_customer(
                                    it,
                                    status)
                    }
            )
        }
    }

    /**
     * Takes only saleId, with no now argument, and lifts a SaleDocument.
     */
    @Throws(PosException::class)
    override fun reprint(saleId: Long): SaleDocument {
        return callWithHandle {
            FfiConverterTypeSaleDocument.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_reprint(
                                    it,
                                    FfiConverterLong.lower(saleId), status)
                    }
            )
        }
    }

    /**
     * The optional converter allows null. Callers must handle a null SalesListRow, for example
     * when the native side finds no row for saleId.
     */
    @Throws(PosException::class)
    override fun salesRow(saleId: Long): SalesListRow? {
        return callWithHandle {
            FfiConverterOptionalTypeSalesListRow.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_sales_row(
                                    it,
                                    FfiConverterLong.lower(saleId), status)
                    }
            )
        }
    }

    /**
     * now is forwarded as a string, and the reply is lifted into a RegisterScreen.
     */
    @Throws(PosException::class)
    override fun screen(now: String): RegisterScreen {
        return callWithHandle {
            FfiConverterTypeRegisterScreen.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_screen(
                                    it,
                                    FfiConverterString.lower(now), status)
                    }
            )
        }
    }

    /**
     * The sequence converter lifts the whole reply into a List. An empty list is a normal result,
     * not an error.
     */
    @Throws(PosException::class)
    override fun searchCustomers(term: String): List<CustomerSuggestion> {
        return callWithHandle {
            FfiConverterSequenceTypeCustomerSuggestion.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_search_customers(
                                    it,
                                    FfiConverterString.lower(term), status)
                    }
            )
        }
    }

    /**
     * Returns plain strings rather than a record type, lifted through FfiConverterSequenceString.
     */
    @Throws(PosException::class)
    override fun searchGiftCards(term: String): List<String> {
        return callWithHandle {
            FfiConverterSequenceString.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_search_gift_cards(
                                    it,
                                    FfiConverterString.lower(term), status)
                    }
            )
        }
    }

    /**
     * Works like searchCustomers, but lifts a list of Suggestion values. term is passed
     * unmodified.
     */
    @Throws(PosException::class)
    override fun searchItems(term: String): List<Suggestion> {
        return callWithHandle {
            FfiConverterSequenceTypeSuggestion.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_search_items(
                                    it,
                                    FfiConverterString.lower(term), status)
                    }
            )
        }
    }

    /**
     * customerId is lowered as a Long, and the RegisterView reflecting the selection is returned.
     */
    @Throws(PosException::class)
    override fun selectCustomer(customerId: Long): RegisterView {
        return callWithHandle {
            FfiConverterTypeRegisterView.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_select_customer(
                                    it,
                                    FfiConverterLong.lower(customerId), status)
                    }
            )
        }
    }

    /**
     * The BuyerFields record is lowered with its own converter. No view is returned, so callers
     * that need the updated state must request it with another call such as page.
     */
    @Throws(PosException::class)
    override fun setBuyer(fields: BuyerFields) {
        callWithHandle {
            uniffiRustCallWithError(PosException) { status ->
                UniffiLib.uniffi_rpos_core_fn_method_registersession_set_buyer(
                    it,
                    FfiConverterTypeBuyerFields.lower(fields), status)
            }
        }
    }

    /**
     * Returns Unit. comment is sent unmodified.
     */
    @Throws(PosException::class)
    override fun setComment(comment: String) {
        callWithHandle {
            uniffiRustCallWithError(PosException) { status ->
                UniffiLib.uniffi_rpos_core_fn_method_registersession_set_comment(
                    it,
                    FfiConverterString.lower(comment), status)
            }
        }
    }

    /**
     * number is a String, not a numeric type, so its format is checked only on the native side.
     */
    @Throws(PosException::class)
    override fun setInvoiceNumber(number: String) {
        callWithHandle {
            uniffiRustCallWithError(PosException) { status ->
                UniffiLib.uniffi_rpos_core_fn_method_registersession_set_invoice_number(
                    it,
                    FfiConverterString.lower(`number`), status)
            }
        }
    }

    /**
     * The SaleMode value is lowered with FfiConverterTypeSaleMode, and the updated RegisterView is
     * lifted.
     */
    @Throws(PosException::class)
    override fun setMode(mode: SaleMode): RegisterView {
        return callWithHandle {
            FfiConverterTypeRegisterView.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_set_mode(
                                    it,
                                    FfiConverterTypeSaleMode.lower(mode), status)
                    }
            )
        }
    }

    /**
     * Sends mode and branch in one native call, so both are applied through a single request
     * instead of two separate setters.
     */
    @Throws(PosException::class)
    override fun setModeAndBranch(mode: SaleMode, branch: Long): RegisterView {
        return callWithHandle {
            FfiConverterTypeRegisterView.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_set_mode_and_branch(
                                    it,
                                    FfiConverterTypeSaleMode.lower(mode),
                                    FfiConverterLong.lower(branch), status)
                    }
            )
        }
    }

    /**
     * Unlike addPayment, this takes only paymentType and returns the resulting RegisterView.
     */
    @Throws(PosException::class)
    override fun setPaymentType(paymentType: String): RegisterView {
        return callWithHandle {
            FfiConverterTypeRegisterView.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_set_payment_type(
                                    it,
                                    FfiConverterString.lower(`paymentType`), status)
                    }
            )
        }
    }

    /**
     * The Boolean is lowered with FfiConverterBoolean. Returns Unit.
     */
    @Throws(PosException::class)
    override fun setPriceWorkOrders(priced: Boolean) {
        callWithHandle {
            uniffiRustCallWithError(PosException) { status ->
                UniffiLib.uniffi_rpos_core_fn_method_registersession_set_price_work_orders(
                    it,
                    FfiConverterBoolean.lower(priced), status)
            }
        }
    }

    /**
     * Works like setPriceWorkOrders: a single Boolean setter with no returned view.
     */
    @Throws(PosException::class)
    override fun setPrintAfterSale(ticked: Boolean) {
        callWithHandle {
            uniffiRustCallWithError(PosException) { status ->
                UniffiLib.uniffi_rpos_core_fn_method_registersession_set_print_after_sale(
                    it,
                    FfiConverterBoolean.lower(ticked), status)
            }
        }
    }

    /**
     * location is a Long identifier. Returns Unit.
     */
    @Throws(PosException::class)
    override fun setStockLocation(location: Long) {
        callWithHandle {
            uniffiRustCallWithError(PosException) { status ->
                UniffiLib.uniffi_rpos_core_fn_method_registersession_set_stock_location(
                    it,
                    FfiConverterLong.lower(location), status)
            }
        }
    }

    /**
     * The name is backquoted because suspend is a Kotlin keyword. now is forwarded as a string.
     */
    @Throws(PosException::class)
    override fun `suspend`(now: String): RegisterView {
        return callWithHandle {
            FfiConverterTypeRegisterView.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_suspend(
                                    it,
                                    FfiConverterString.lower(now), status)
                    }
            )
        }
    }

    /**
     * Sends only the handle and lifts a SuspendedList.
     */
    @Throws(PosException::class)
    override fun suspendedSales(): SuspendedList {
        return callWithHandle {
            FfiConverterTypeSuspendedList.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_suspended_sales(
                                    it,
                                    status)
                    }
            )
        }
    }

    /**
     * The TilesQuery record and the now string are both lowered, and the reply is lifted into a
     * TilesPage.
     */
    @Throws(PosException::class)
    override fun tiles(query: TilesQuery, now: String): TilesPage {
        return callWithHandle {
            FfiConverterTypeTilesPage.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_tiles(
                                    it,
                                    FfiConverterTypeTilesQuery.lower(query),
                                    FfiConverterString.lower(now), status)
                    }
            )
        }
    }

    /**
     * Lifted as a List of TileHeld through the sequence converter.
     */
    @Throws(PosException::class)
    override fun tilesHeld(): List<TileHeld> {
        return callWithHandle {
            FfiConverterSequenceTypeTileHeld.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_tiles_held(
                                    it,
                                    status)
                    }
            )
        }
    }

    /**
     * Takes a saleId, with no now argument, and returns the RegisterView after the sale is
     * resumed.
     */
    @Throws(PosException::class)
    override fun unsuspend(saleId: Long): RegisterView {
        return callWithHandle {
            FfiConverterTypeRegisterView.lift(
                    uniffiRustCallWithError(PosException) { status ->
                            UniffiLib.uniffi_rpos_core_fn_method_registersession_unsuspend(
                                    it,
                                    FfiConverterLong.lower(saleId), status)
                    }
            )
        }
    }

    /**
     * Declared empty, giving the class a companion object that extension functions can be declared
     * on.
     */
    companion object
}
