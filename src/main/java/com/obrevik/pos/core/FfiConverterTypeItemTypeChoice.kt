/*
 * Writes and reads ItemTypeChoice as its three fields back to back (a Long, a String and a
 * Boolean) with no tag or length prefix of its own. read builds the object by position, so read,
 * allocationSize and write must keep this same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemTypeChoice: FfiConverterRustBuffer<ItemTypeChoice> {
    override fun read(buf: ByteBuffer): ItemTypeChoice {
        return ItemTypeChoice(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: ItemTypeChoice) = (
        FfiConverterLong.allocationSize(value.itemType)
        + FfiConverterString.allocationSize(value.labelKey)
        + FfiConverterBoolean.allocationSize(value.enabled)
    )

    override fun write(value: ItemTypeChoice, buf: ByteBuffer) {
        FfiConverterLong.write(value.itemType, buf)
        FfiConverterString.write(value.labelKey, buf)
        FfiConverterBoolean.write(value.enabled, buf)
    }
}
