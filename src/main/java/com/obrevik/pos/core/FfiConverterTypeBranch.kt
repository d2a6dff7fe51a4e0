/*
 * Moves a Branch through a ByteBuffer as its locationId then its name. read, allocationSize and
 * write keep that order, so a written value reads back unchanged.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeBranch: FfiConverterRustBuffer<Branch> {
    override fun read(buf: ByteBuffer): Branch {
        return Branch(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: Branch) = (
            FfiConverterLong.allocationSize(value.`locationId`) +
            FfiConverterString.allocationSize(value.`name`)
    )

    override fun write(value: Branch, buf: ByteBuffer) {
        FfiConverterLong.write(value.`locationId`, buf)
        FfiConverterString.write(value.`name`, buf)
    }
}
