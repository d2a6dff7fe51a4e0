/*
 * Moves a SettingsMachines record into and out of a ByteBuffer one field after another, each
 * through that field's converter. The record holds nine strings, two booleans and a sequence of
 * SettingsMachine entries. The buffer carries no field names, so the order shared by the three
 * methods is the only thing that tells the fields apart.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsMachines : FfiConverterRustBuffer<SettingsMachines> {
    /**
     * Arguments are positional, so each read call must sit at the same place as the matching
     * constructor parameter. Swapping two adjacent string reads would still compile and would
     * silently exchange, say, edit and remove.
     */
    override fun read(buf: ByteBuffer): SettingsMachines = SettingsMachines(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterSequenceTypeSettingsMachine.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterBoolean.read(buf),
    )

    /**
     * The sequence term depends on how many machines the list holds, while each other term covers
     * a single field.
     */
    override fun allocationSize(value: SettingsMachines) = (
            FfiConverterString.allocationSize(value.title) +
            FfiConverterString.allocationSize(value.help) +
            FfiConverterBoolean.allocationSize(value.ready) +
            FfiConverterString.allocationSize(value.notReady) +
            FfiConverterString.allocationSize(value.none) +
            FfiConverterSequenceTypeSettingsMachine.allocationSize(value.machines) +
            FfiConverterString.allocationSize(value.add) +
            FfiConverterString.allocationSize(value.edit) +
            FfiConverterString.allocationSize(value.remove) +
            FfiConverterString.allocationSize(value.thisDevice) +
            FfiConverterString.allocationSize(value.deviceNone) +
            FfiConverterBoolean.allocationSize(value.system)
    )

    /**
     * Writes in exactly the order read consumes: ready comes right after help, and system is last.
     */
    override fun write(value: SettingsMachines, buf: ByteBuffer) {
        FfiConverterString.write(value.title, buf)
        FfiConverterString.write(value.help, buf)
        FfiConverterBoolean.write(value.ready, buf)
        FfiConverterString.write(value.notReady, buf)
        FfiConverterString.write(value.none, buf)
        FfiConverterSequenceTypeSettingsMachine.write(value.machines, buf)
        FfiConverterString.write(value.add, buf)
        FfiConverterString.write(value.edit, buf)
        FfiConverterString.write(value.remove, buf)
        FfiConverterString.write(value.thisDevice, buf)
        FfiConverterString.write(value.deviceNone, buf)
        FfiConverterBoolean.write(value.system, buf)
    }
}
