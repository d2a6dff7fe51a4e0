/*
 * Declares the operations PhonesSession implements. Two of them build an OfficeRequest from a
 * unixNow time, two turn a status and body into a PhonesScreen, and one returns a PhonesScreen
 * with no arguments. Any of them may throw PosException.
 */
package com.obrevik.pos.core

public interface PhonesSessionInterface {
    
    @Throws(PosException::class)
    fun `actionRequest`(`phoneId`: kotlin.Long, `action`: PhoneAction, `unixNow`: kotlin.Long): OfficeRequest
    
    @Throws(PosException::class)
    fun `listRequest`(`unixNow`: kotlin.Long): OfficeRequest
    
    @Throws(PosException::class)
    fun `readAction`(`status`: kotlin.UShort, `body`: kotlin.String): PhonesScreen
    
    @Throws(PosException::class)
    fun `readList`(`status`: kotlin.UShort, `body`: kotlin.String): PhonesScreen
    
    @Throws(PosException::class)
    fun `screen`(): PhonesScreen
    
    companion object
}
