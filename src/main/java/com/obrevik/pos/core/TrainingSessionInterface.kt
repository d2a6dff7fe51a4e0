/*
 * Declares the seven operations TrainingSession implements, each declared to throw PosException.
 * Three build an OfficeRequest from their arguments and a Unix time, three take a UShort status
 * and String body, and screen turns a list of TrainingFile into a TrainingScreen.
 */
package com.obrevik.pos.core

interface TrainingSessionInterface {
    
    @Throws(PosException::class)
    fun `askRequest`(`fields`: TrainingFields, `unixNow`: kotlin.Long): OfficeRequest
    
    @Throws(PosException::class)
    fun `cancelRequest`(`id`: kotlin.String, `unixNow`: kotlin.Long): OfficeRequest
    
    @Throws(PosException::class)
    fun `listRequest`(`unixNow`: kotlin.Long): OfficeRequest
    
    @Throws(PosException::class)
    fun `readAsk`(`status`: kotlin.UShort, `body`: kotlin.String): TrainingAsked
    
    @Throws(PosException::class)
    fun `readCancel`(`status`: kotlin.UShort, `body`: kotlin.String)
    
    @Throws(PosException::class)
    fun `readList`(`status`: kotlin.UShort, `body`: kotlin.String, `now`: kotlin.String): TrainingScreen
    
    @Throws(PosException::class)
    fun `screen`(`files`: List<TrainingFile>): TrainingScreen
    

    companion object
}
