/*
 * Declares the seven timesheet operations that TimesheetSession implements. Four take inputs plus
 * a time and return an OfficeRequest or a TimesheetScreen, and three read a status code and body.
 */
package com.obrevik.pos.core

interface TimesheetSessionInterface {
    
    fun `addRequest`(`punch`: MissedPunch, `unixNow`: kotlin.Long): OfficeRequest
    
    fun `listRequest`(`query`: TimesheetQuery, `unixNow`: kotlin.Long): OfficeRequest
    
    fun `readAdd`(`status`: kotlin.UShort, `body`: kotlin.String): kotlin.Long
    
    fun `readList`(`status`: kotlin.UShort, `body`: kotlin.String): TimesheetScreen
    
    fun `readVoid`(`status`: kotlin.UShort, `body`: kotlin.String): kotlin.Long
    
    fun `screen`(`query`: TimesheetQuery, `now`: kotlin.String): TimesheetScreen
    
    fun `voidRequest`(`punchId`: kotlin.Long, `reason`: kotlin.String, `unixNow`: kotlin.Long): OfficeRequest
    
    companion object
}
