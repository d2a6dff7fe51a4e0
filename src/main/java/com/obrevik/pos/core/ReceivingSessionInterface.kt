package com.obrevik.pos.core

/**
 * Steps that change the mode, supplier or cart return the resulting ReceivingView.
 * setPrintAfterSale, setLocations, setReference and setComment return nothing, so their effect
 * shows only in a view returned by a later call. Time-dependent calls take now from the caller.
 */
interface ReceivingSessionInterface {
    /** Pick a receiving mode. */
    fun setMode(mode: ReceivingMode): ReceivingView
    /** Switch the mode together with the source and destination locations. */
    fun changeMode(mode: ReceivingMode, source: Long, destination: Long): ReceivingView
    /** Tick or untick printing the receipt after a sale. */
    fun setPrintAfterSale(ticked: Boolean)
    /** The receiving screen as of [now]. */
    fun screen(now: String): ReceivingScreen
    /** Suppliers matching a search term. */
    fun searchSuppliers(term: String): List<SupplierSuggestion>
    /** Choose the supplier the stock came from. */
    fun selectSupplier(supplierId: Long): ReceivingView
    /** Clear the chosen supplier. */
    fun removeSupplier(): ReceivingView
    fun recovery(): Recovery
    /** Set the source and destination locations. */
    fun setLocations(source: Long, destination: Long)
    /** Items matching a search term. */
    fun searchItems(term: String): List<Suggestion>
    /** Add an item by its id; tells whether it was added. */
    fun addItemId(itemId: Long, packs: String, packSize: String, cost: String): Boolean
    /** Enter in the item field. */
    fun addItem(item: String): ReceivingView
    /** Change one cart row. */
    fun editLine(line: Long, edit: ReceivingLineEdit, now: String): ReceivingView
    /** Remove one cart row. */
    fun deleteLine(line: Long): ReceivingView
    /** Set the reference of this receiving. */
    fun setReference(reference: String)
    /** Set the comment on this receiving. */
    fun setComment(comment: String)
    /**
     * Unlike complete, this takes no payment type or amount tendered.
     */
    fun completeRequisition(now: String): ReceivingView
    /** Save the received stock with its payment type and amount tendered. */
    fun complete(paymentType: String, amountTendered: String, now: String): ReceivingView
    /**
     * Returns a ReceivingView rather than the ReceivingPaper that receipt gives.
     */
    fun reprint(receivingId: Long): ReceivingView
    fun page(): ReceivingView
    /** The printable receipt of a receiving. */
    fun receipt(receivingId: Long, now: String): ReceivingPaper
    fun lastSaved(): List<SavedPrice>
    /** The drafts list for one tab. */
    fun drafts(tab: String, now: String): DraftList
    /** Approve a draft. */
    fun approveDraft(draftId: Long, now: String): DraftDone
    /** Reject a draft, with a reason. */
    fun rejectDraft(draftId: Long, reason: String, now: String): DraftDone
    fun draft(draftId: Long): DraftPage
    fun finish(form: ReceivingFinish, now: String): ReceivingView
    fun cancel(): ReceivingView

    /**
     * Empty, but it still lets extension functions be declared on the companion.
     */
    companion object
}
