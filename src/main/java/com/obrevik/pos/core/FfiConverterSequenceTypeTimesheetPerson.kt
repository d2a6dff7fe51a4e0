/*
 * Serializes lists of TimesheetPerson as a count-prefixed sequence, with
 * FfiConverterTypeTimesheetPerson reading, sizing and writing each element.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeTimesheetPerson : FfiConverterRustBuffer<List<TimesheetPerson>> {
    override fun read(buf: ByteBuffer): List<TimesheetPerson> {
        val len = buf.getInt()
        return List<TimesheetPerson>(len) {
            FfiConverterTypeTimesheetPerson.read(buf)
        }
    }

    override fun allocationSize(value: List<TimesheetPerson>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { item -> FfiConverterTypeTimesheetPerson.allocationSize(item) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TimesheetPerson>, buf: ByteBuffer) {
        // value.size is written as a 4-byte int, which matches the 4UL prefix counted by
        // allocationSize and the getInt in read.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeTimesheetPerson.write(it, buf)
        }
    }
}
