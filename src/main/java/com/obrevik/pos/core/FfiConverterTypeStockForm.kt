/*
 * Serializes a StockForm record of thirteen fields into a ByteBuffer and rebuilds it from one.
 * Each field goes through its own converter: the Long converter for itemId, locationId and
 * noteMax, the String converter for text, and sequence converters for locations, reasons and
 * errors. The buffer holds no field names, so each value's position alone decides which field it
 * fills.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeStockForm: FfiConverterRustBuffer<StockForm> {
    /**
     * The reads fill the StockForm constructor by position, so their order must match its
     * parameter order. The three Long reads and the several String reads can't be told apart by
     * type, so a swap would still compile but put values in the wrong fields.
     */
    override fun read(buf: ByteBuffer): StockForm {
        return StockForm(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeStockAt.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeReasonGroup.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeFieldError.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * Returns the byte count that write will produce, found by adding each field's size. This sum
     * and write must cover the same thirteen fields, or the buffer would be sized wrongly for the
     * data put into it.
     */
    override fun allocationSize(value: StockForm) = (
            FfiConverterLong.allocationSize(value.`itemId`) +
            FfiConverterString.allocationSize(value.`itemNumber`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`category`) +
            FfiConverterSequenceTypeStockAt.allocationSize(value.`locations`) +
            FfiConverterLong.allocationSize(value.`locationId`) +
            FfiConverterString.allocationSize(value.`quantityText`) +
            FfiConverterSequenceTypeReasonGroup.allocationSize(value.`reasons`) +
            FfiConverterString.allocationSize(value.`change`) +
            FfiConverterString.allocationSize(value.`reason`) +
            FfiConverterString.allocationSize(value.`note`) +
            FfiConverterSequenceTypeFieldError.allocationSize(value.`errors`) +
            FfiConverterLong.allocationSize(value.`noteMax`)
    )

    override fun write(value: StockForm, buf: ByteBuffer) {
            FfiConverterLong.write(value.`itemId`, buf)
            FfiConverterString.write(value.`itemNumber`, buf)
            FfiConverterString.write(value.`name`, buf)
            FfiConverterString.write(value.`category`, buf)
            FfiConverterSequenceTypeStockAt.write(value.`locations`, buf)
            FfiConverterLong.write(value.`locationId`, buf)
            FfiConverterString.write(value.`quantityText`, buf)
            FfiConverterSequenceTypeReasonGroup.write(value.`reasons`, buf)
            FfiConverterString.write(value.`change`, buf)
            FfiConverterString.write(value.`reason`, buf)
            FfiConverterString.write(value.`note`, buf)
            FfiConverterSequenceTypeFieldError.write(value.`errors`, buf)
            FfiConverterLong.write(value.`noteMax`, buf)
    }
}
