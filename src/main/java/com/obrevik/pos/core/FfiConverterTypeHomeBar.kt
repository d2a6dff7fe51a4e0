/*
 * Moves HomeBar values across the foreign-function boundary: read decodes five fields from a
 * ByteBuffer, allocationSize adds up their sizes so a buffer can be sized first, and write encodes
 * them. All three methods share one field order, so any field change must be made in all three
 * together.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeHomeBar: FfiConverterRustBuffer<HomeBar> {
    override fun read(buf: ByteBuffer): HomeBar {
        // Arguments are positional, and four of them are strings, so swapping two strings would
        // still decode but would put each value in the wrong field.
        return HomeBar(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: HomeBar) = (
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`quantity`) +
            FfiConverterString.allocationSize(value.`amount`) +
            FfiConverterDouble.allocationSize(value.`width`) +
            FfiConverterString.allocationSize(value.`tip`)
    )

    override fun write(value: HomeBar, buf: ByteBuffer) {
        FfiConverterString.write(value.`name`, buf)
        FfiConverterString.write(value.`quantity`, buf)
        FfiConverterString.write(value.`amount`, buf)
        FfiConverterDouble.write(value.`width`, buf)
        FfiConverterString.write(value.`tip`, buf)
    }
}
