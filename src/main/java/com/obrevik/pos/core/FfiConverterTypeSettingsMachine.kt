/*
 * Converts a SettingsMachine to and from a byte buffer as nine fields in a fixed order. The fields
 * are a Long machineId, name, the here flag, the other and otherTip strings, a sequence of
 * SettingsFact, a list of counter strings, the issued flag and the removeConfirm text. read, write
 * and allocationSize list the fields identically, so a change to one must be copied into the other
 * two.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSettingsMachine: FfiConverterRustBuffer<SettingsMachine> {
    override fun read(buf: ByteBuffer): SettingsMachine {
        // machineId is a plain Long here and is never null, unlike the optional id on
        // SettingsMachineForm.
        return SettingsMachine(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeSettingsFact.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SettingsMachine) = (
            FfiConverterLong.allocationSize(value.`machineId`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterBoolean.allocationSize(value.`here`) +
            FfiConverterString.allocationSize(value.`other`) +
            FfiConverterString.allocationSize(value.`otherTip`) +
            FfiConverterSequenceTypeSettingsFact.allocationSize(value.`facts`) +
            FfiConverterSequenceString.allocationSize(value.`counters`) +
            FfiConverterBoolean.allocationSize(value.`issued`) +
            FfiConverterString.allocationSize(value.`removeConfirm`)
    )

    override fun write(value: SettingsMachine, buf: ByteBuffer) {
        FfiConverterLong.write(value.`machineId`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterBoolean.write(value.`here`, buf)
        FfiConverterString.write(value.`other`, buf)
        FfiConverterString.write(value.`otherTip`, buf)
        // facts are written by the SettingsFact sequence converter, so their size and layout come
        // from that converter.
        FfiConverterSequenceTypeSettingsFact.write(value.`facts`, buf)
        FfiConverterSequenceString.write(value.`counters`, buf)
        FfiConverterBoolean.write(value.`issued`, buf)
        FfiConverterString.write(value.`removeConfirm`, buf)
    }
}
