/*
 * Converts a FreeUpgrade to and from bytes as four strings: titleKey, bodyKey, contactKey and
 * site, in that order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeFreeUpgrade: FfiConverterRustBuffer<FreeUpgrade> {
    /**
     * Values are taken positionally, and all four have the same type. Swapping two fields in write
     * but not here would still decode without error, but each text would land in the wrong
     * property.
     */
    override fun read(buf: ByteBuffer): FreeUpgrade {
        return FreeUpgrade(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: FreeUpgrade) = (
            FfiConverterString.allocationSize(value.titleKey) +
            FfiConverterString.allocationSize(value.bodyKey) +
            FfiConverterString.allocationSize(value.contactKey) +
            FfiConverterString.allocationSize(value.site)
    )

    override fun write(value: FreeUpgrade, buf: ByteBuffer) {
            FfiConverterString.write(value.titleKey, buf)
            FfiConverterString.write(value.bodyKey, buf)
            FfiConverterString.write(value.contactKey, buf)
            FfiConverterString.write(value.site, buf)
    }
}
