package com.obrevik.pos.core

/**
 * A register session — the sales/cashier surface (sale, customer, special
 * buyer, invoice, suspend, complete, cash, receipt).
 *
 * Commands return a view to render; reads return rows.
 */
interface RegisterSessionInterface {
    /** Register screen state. */
    fun screen(now: String): RegisterScreen

    /** The current register view. */
    fun page(): RegisterView

    /** Search items for the scan box. */
    fun searchItems(term: String): List<Suggestion>

    /** Search gift cards matching a term. */
    fun searchGiftCards(term: String): List<String>

    /** Search customers. */
    fun searchCustomers(term: String): List<CustomerSuggestion>

    /** Select a customer for the sale. */
    fun selectCustomer(customerId: Long): RegisterView

    /** Remove the customer selection. */
    fun removeCustomer(): RegisterView

    /** Change the sale mode. */
    fun setMode(mode: SaleMode): RegisterView

    /** Set the stock location. */
    fun setStockLocation(location: Long)

    /** Change the sale mode and branch together. */
    fun setModeAndBranch(mode: SaleMode, branch: Long): RegisterView

    /** Select a payment type. */
    fun setPaymentType(paymentType: String): RegisterView

    /** Add a payment of the given type and amount. */
    fun addPayment(paymentType: String, amount: String): RegisterView

    /** Delete a payment. */
    fun deletePayment(key: String): RegisterView

    /** Set whether work orders are priced. */
    fun setPriceWorkOrders(priced: Boolean)

    /** Set whether to print after a sale. */
    fun setPrintAfterSale(ticked: Boolean)

    /** Add an item from the scan box. */
    fun addItem(item: String): RegisterView

    /** Delete a line. */
    fun deleteLine(line: Long): RegisterView

    /** Apply an edit to a line. */
    fun editLine(line: Long, edit: LineEdit): RegisterView

    /** The special buyer view. */
    fun buyer(): SpecialBuyer

    /** Set the special buyer fields. */
    fun setBuyer(fields: BuyerFields)

    /** Set the invoice number. */
    fun setInvoiceNumber(number: String)

    /** Attach a comment to the sale. */
    fun setComment(comment: String)

    /** The list of suspended sales. */
    fun suspendedSales(): SuspendedList

    /** Suspend the current sale. */
    fun suspend(now: String): RegisterView

    /** Discard the suspended sale. */
    fun discardSuspendedSale(now: String): RegisterView

    /** Load a suspended sale as the active sale. */
    fun unsuspend(saleId: Long): RegisterView

    /** Complete the sale. */
    fun complete(now: String): CompleteResult

    /** Cancel the sale. */
    fun cancel(now: String): RegisterView

    /** Open the cash drawer with the given amount. */
    fun openCash(amount: String, now: String): OpenCashResult

    /** A page of tiles for the query. */
    fun tiles(query: TilesQuery, now: String): TilesPage

    /** The held-order tiles. */
    fun tilesHeld(): List<TileHeld>

    /** Recovery state. */
    fun recovery(): Recovery

    /** Delete a sale. */
    fun deleteSale(saleId: Long, now: String)

    /**
     * Returns the document used to reprint the given sale. The result is nullable, so callers must
     * handle a sale with no document instead of assuming one exists. The receipt call below always
     * returns a Receipt and also takes the current time, which reprint does not take.
     */
    fun reprint(saleId: Long): SaleDocument?

    fun receipt(saleId: Long, now: String): Receipt

    /** The sales-list row for a sale. */
    fun salesRow(saleId: Long): SalesListRow?

    companion object
}
