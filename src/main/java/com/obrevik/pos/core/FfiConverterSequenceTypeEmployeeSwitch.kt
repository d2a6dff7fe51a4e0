/*
 * Moves a List<EmployeeSwitch> through a ByteBuffer as an Int length prefix, then every element in
 * list order via FfiConverterTypeEmployeeSwitch.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeEmployeeSwitch: FfiConverterRustBuffer<List<EmployeeSwitch>> {
    override fun read(buf: ByteBuffer): List<EmployeeSwitch> {
        val len = buf.getInt()
        return List<EmployeeSwitch>(len) {
            FfiConverterTypeEmployeeSwitch.read(buf)
        }
    }

    override fun allocationSize(value: List<EmployeeSwitch>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeEmployeeSwitch.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<EmployeeSwitch>, buf: ByteBuffer) {
        // The count goes first because read takes it with getInt before reading any elements.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeEmployeeSwitch.write(it, buf)
        }
    }
}
