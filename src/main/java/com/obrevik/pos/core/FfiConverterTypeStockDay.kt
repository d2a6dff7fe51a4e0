/*
 * Converts a StockDay record to and from a ByteBuffer by handing each field to its own converter
 * in the order day, dayText, moves. read, write and allocationSize must all keep this order in
 * step.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeStockDay: FfiConverterRustBuffer<StockDay> {
    override fun read(buf: ByteBuffer): StockDay {
        return StockDay(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeStockMove.read(buf),
        )
    }

    /**
     * Adds up the size of each field. For example, strings needing 5 and 7 bytes plus 20 bytes for
     * moves give 32.
     */
    override fun allocationSize(value: StockDay) = (
            FfiConverterString.allocationSize(value.`day`) +
            FfiConverterString.allocationSize(value.`dayText`) +
            FfiConverterSequenceTypeStockMove.allocationSize(value.`moves`)
    )

    override fun write(value: StockDay, buf: ByteBuffer) {
            FfiConverterString.write(value.`day`, buf)
            FfiConverterString.write(value.`dayText`, buf)
            FfiConverterSequenceTypeStockMove.write(value.`moves`, buf)
    }
}
