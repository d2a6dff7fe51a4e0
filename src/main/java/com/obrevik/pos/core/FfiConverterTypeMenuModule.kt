/*
 * Encodes a MenuModule as three strings, moduleId, nameKey and descKey, followed by the sort
 * number. read passes these back by position to the constructor, and allocationSize lists the same
 * fields as write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeMenuModule: FfiConverterRustBuffer<MenuModule> {
    override fun read(buf: ByteBuffer): MenuModule {
        // These are three strings in a row, so a misordered argument here still decodes without
        // error but lands in the wrong property.
        return MenuModule(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: MenuModule) = (
            FfiConverterString.allocationSize(value.moduleId) +
            FfiConverterString.allocationSize(value.nameKey) +
            FfiConverterString.allocationSize(value.descKey) +
            FfiConverterLong.allocationSize(value.sort)
    )

    override fun write(value: MenuModule, buf: ByteBuffer) {
        FfiConverterString.write(value.moduleId, buf)
        FfiConverterString.write(value.nameKey, buf)
        FfiConverterString.write(value.descKey, buf)
        FfiConverterLong.write(value.sort, buf)
    }
}
