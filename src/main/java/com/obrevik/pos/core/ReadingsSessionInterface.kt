/*
 * Declares the five session operations that ReadingsSession implements: closing a Z by machine id
 * and number, plus X and Z reading pages and prints for a ReadingsQuery, each taking a now string.
 */
package com.obrevik.pos.core

interface ReadingsSessionInterface {
    fun `closeZ`(`machineId`: kotlin.Long, `z`: kotlin.Long, `now`: kotlin.String): ZCloseResult
    fun `xPrint`(`query`: ReadingsQuery, `now`: kotlin.String): ReadingPrint
    fun `xReading`(`query`: ReadingsQuery, `now`: kotlin.String): ReadingPage
    fun `zPrint`(`query`: ReadingsQuery, `now`: kotlin.String): ReadingPrint
    fun `zReading`(`query`: ReadingsQuery, `now`: kotlin.String): ReadingPage

    companion object
}
