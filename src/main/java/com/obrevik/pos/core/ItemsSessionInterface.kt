package com.obrevik.pos.core

/**
 * Item-table operations. Calls that record or change data take `now` from the caller as a string.
 * The form openers and vat-exempt reads take none. delete and restore share the ItemsDeleted
 * result. stockAfter takes the change and returns the resulting stock as strings, not numbers.
 * makeVatExemptBulk takes both an id list and an `all` flag.
 */
interface ItemsSessionInterface {
    
    /**
     * Read the item-table screen: locations, filters, columns, page
     * size and the currency symbol.
     */
    fun screen(now: String): ItemsScreen
    
    /**
     * List the items the toolbar query asks for.
     */
    fun list(query: ItemsQuery, now: String): ItemsList
    
    /**
     * Delete a set of items.
     */
    fun delete(itemIds: List<Long>, now: String): ItemsDeleted
    
    /**
     * Restore deleted items.
     */
    fun restore(itemIds: List<Long>, now: String): ItemsDeleted
    
    /**
     * Start the item form.
     */
    fun form(itemId: Long?): ItemForm
    
    /**
     * The attribute fields for a variant link.
     */
    fun attributeFields(links: List<AttributeLink>, chosen: Long): ItemAttributes
    
    /**
     * Save an item.
     */
    fun save(itemId: Long?, fields: ItemFields, andNew: Boolean, now: String): ItemSaved
    
    /**
     * Open the Stock tab for one item.
     */
    fun stockForm(itemId: Long): StockForm
    
    /**
     * The stock at a location after applying `change`.
     */
    fun stockAfter(itemId: Long, locationId: Long, change: String): String
    
    /**
     * Record a stock adjustment.
     */
    fun adjustStock(itemId: Long, change: StockChange, now: String): StockAdjusted
    
    /**
     * Paged stock-movement history.
     */
    fun stockCard(itemId: Long, locationId: Long?, limit: Long, offset: Long): StockCard
    
    /**
     * Should the vat-exempt ask modal open before the add modal?
     */
    fun vatAsk(itemId: Long): VatExemptShown
    
    /**
     * The vat-exempt notice for an item.
     */
    fun vatNotice(itemId: Long): VatExemptShown
    
    /**
     * Make an item vat exempt with the given choice.
     */
    fun makeVatExempt(itemId: Long, choice: String, now: String): VatExemptMade
    
    /**
     * Dismiss the vat exemption of an item.
     */
    fun dismissVatExempt(itemId: Long, now: String): VatExemptChanged
    
    /**
     * Restore the vat exemption of an item.
     */
    fun restoreVatExempt(itemId: Long): VatExemptChanged
    
    /**
     * Open the bulk-edit form for the given items.
     */
    fun bulkForm(itemIds: List<Long>): BulkForm
    
    /**
     * Bulk save.
     */
    fun bulkEdit(itemIds: List<Long>, fields: BulkFields, now: String): BulkSaved
    
    /**
     * Open the bulk vat-exempt form for the given items.
     */
    fun vatExemptBulkForm(itemIds: List<Long>): VatExemptBulkShown
    
    /**
     * Bulk vat-exempt save, for the given items or all of them.
     */
    fun makeVatExemptBulk(
        itemIds: List<Long>, 
        all: Boolean, 
        choice: String, 
        now: String): VatExemptBulkMade
    
    /**
     * Empty companion so extension functions can be declared on the interface itself.
     */
    companion object
}
