/*
 * Declares the devices-session operations that DevicesSession implements. The request builders
 * take a Unix time as a Long, and the readers and screen take a string now.
 */
package com.obrevik.pos.core

public interface DevicesSessionInterface {
    
    fun `codeRequest`(`unixNow`: kotlin.Long): com.obrevik.pos.core.OfficeRequest
    
    fun `listRequest`(`unixNow`: kotlin.Long): com.obrevik.pos.core.OfficeRequest
    
    fun `readCode`(`status`: kotlin.UShort, `body`: kotlin.String): com.obrevik.pos.core.DeviceCode
    
    /**
     * readList and readUnpair share one signature and both return a DevicesScreen.
     */
    fun `readList`(`status`: kotlin.UShort, `body`: kotlin.String, `now`: kotlin.String): com.obrevik.pos.core.DevicesScreen
    
    fun `readUnpair`(`status`: kotlin.UShort, `body`: kotlin.String, `now`: kotlin.String): com.obrevik.pos.core.DevicesScreen
    
    fun `screen`(`now`: kotlin.String): com.obrevik.pos.core.DevicesScreen
    
    fun `unpairRequest`(`deviceId`: kotlin.Long, `unixNow`: kotlin.Long): com.obrevik.pos.core.OfficeRequest
    
    companion object
}
