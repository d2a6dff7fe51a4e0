/*
 * Encodes and decodes lists of RegisterViewOption. Write puts the size as an Int and then each
 * option, and read takes the count back and rebuilds that many options in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeRegisterViewOption : FfiConverterRustBuffer<List<RegisterViewOption>> {
    override fun read(buf: ByteBuffer): List<RegisterViewOption> {
        val len = buf.getInt()
        return List<RegisterViewOption>(len) {
            FfiConverterTypeRegisterViewOption.read(buf)
        }
    }

    override fun allocationSize(value: List<RegisterViewOption>) = 4UL + value.map { 
        FfiConverterTypeRegisterViewOption.allocationSize(it)
    }.sum()

    override fun write(value: List<RegisterViewOption>, buf: ByteBuffer) {
        // The count goes first because read depends on it.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeRegisterViewOption.write(it, buf)
        }
    }
}
