package com.obrevik.pos.core

/**
 * The Refer & Earn slice: the section's page read and the GCash
 * payout form.
 */
interface ReferSessionInterface {
    
    /**
     * Is the GCash form ready to submit? Returns the errors found in
     * its fields.
     */
    fun `checkGcash`(`fields`: ReferGcashFields): List<FieldError>
    
    /**
     * The signed GCash save request for the client to send.
     */
    fun `gcashRequest`(`fields`: ReferGcashFields, `unixNow`: kotlin.Long): OfficeRequest
    
    /**
     * The signed page request for the client to send.
     */
    fun `pageRequest`(`unixNow`: kotlin.Long): OfficeRequest
    
    /**
     * Finish the GCash save from the client's receipt.
     */
    fun `readGcash`(`status`: kotlin.UShort, `body`: kotlin.String): ReferGcashSaved
    
    /**
     * Turn the client's receipt into the whole page.
     */
    fun `readPage`(`status`: kotlin.UShort, `body`: kotlin.String): ReferPage
    
    /**
     * Empty, so extension functions can be attached to ReferSessionInterface.Companion.
     * ReferSession implements every method declared here.
     */
    companion object
}
