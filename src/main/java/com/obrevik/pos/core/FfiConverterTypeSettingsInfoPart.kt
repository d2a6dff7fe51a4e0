/*
 * Encodes a SettingsInfoPart as its title string followed by its lines, which the SettingsInfoLine
 * sequence converter handles, and reads them back in that order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSettingsInfoPart: FfiConverterRustBuffer<SettingsInfoPart> {
    override fun read(buf: ByteBuffer): SettingsInfoPart {
        return SettingsInfoPart(
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeSettingsInfoLine.read(buf),
        )
    }

    /**
     * The total includes the size of every nested line, not just the title.
     */
    override fun allocationSize(value: SettingsInfoPart) = (
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterSequenceTypeSettingsInfoLine.allocationSize(value.`lines`)
    )

    override fun write(value: SettingsInfoPart, buf: ByteBuffer) {
        FfiConverterString.write(value.`title`, buf)
        FfiConverterSequenceTypeSettingsInfoLine.write(value.`lines`, buf)
    }
}
