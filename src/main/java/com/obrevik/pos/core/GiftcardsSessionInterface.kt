/*
 * Declares the six gift card session operations, each allowed to throw PosException, that
 * GiftcardsSession implements over its native handle, so callers can depend on this interface
 * instead of the concrete class.
 */
package com.obrevik.pos.core

interface GiftcardsSessionInterface {
    @Throws(PosException::class)
    fun `delete`(`giftcardIds`: List<kotlin.Long>): GiftcardsDeleted
    @Throws(PosException::class)
    fun `form`(`giftcardId`: kotlin.Long?): GiftcardForm
    @Throws(PosException::class)
    fun `list`(`query`: GiftcardsQuery): GiftcardsList
    @Throws(PosException::class)
    fun `save`(`giftcardId`: kotlin.Long?, `fields`: GiftcardFields, `now`: kotlin.String): GiftcardSaved
    @Throws(PosException::class)
    fun `screen`(): GiftcardsScreen
    @Throws(PosException::class)
    fun `suggestCustomers`(`term`: kotlin.String): List<CustomerChoice>
    companion object
}
