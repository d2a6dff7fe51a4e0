/*
 * Encodes a Receipt as ten fields in fixed order: sale id, number, template, optional document,
 * font size, voided flag, optional reprint, tables, blocks, and the notOfficial flag. Each field
 * is handed to the converter for its own type, including the sequence converters for tables and
 * blocks. read, allocationSize and write list the fields in the same order, because a reader
 * consumes the bytes exactly as the writer laid them down. Any reorder or new field must be made
 * in all three at once.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeReceipt: FfiConverterRustBuffer<Receipt> {
    override fun read(buf: ByteBuffer): Receipt {
        return Receipt(
            saleId = FfiConverterLong.read(buf),
            number = FfiConverterString.read(buf),
            template = FfiConverterString.read(buf),
            document = FfiConverterOptionalString.read(buf),
            fontSize = FfiConverterLong.read(buf),
            voided = FfiConverterBoolean.read(buf),
            reprint = FfiConverterOptionalString.read(buf),
            tables = FfiConverterSequenceTypeReceiptTable.read(buf),
            blocks = FfiConverterSequenceTypeReceiptBlock.read(buf),
            notOfficial = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The size is the sum of each field's own size, so it follows the actual contents of the
     * optional and sequence fields rather than being a fixed number.
     */
    override fun allocationSize(value: Receipt) = (
            FfiConverterLong.allocationSize(value.saleId) +
            FfiConverterString.allocationSize(value.number) +
            FfiConverterString.allocationSize(value.template) +
            FfiConverterOptionalString.allocationSize(value.document) +
            FfiConverterLong.allocationSize(value.fontSize) +
            FfiConverterBoolean.allocationSize(value.voided) +
            FfiConverterOptionalString.allocationSize(value.reprint) +
            FfiConverterSequenceTypeReceiptTable.allocationSize(value.tables) +
            FfiConverterSequenceTypeReceiptBlock.allocationSize(value.blocks) +
            FfiConverterBoolean.allocationSize(value.notOfficial)
    )

    override fun write(value: Receipt, buf: ByteBuffer) {
            FfiConverterLong.write(value.saleId, buf)
            FfiConverterString.write(value.number, buf)
            FfiConverterString.write(value.template, buf)
            FfiConverterOptionalString.write(value.document, buf)
            FfiConverterLong.write(value.fontSize, buf)
            FfiConverterBoolean.write(value.voided, buf)
            FfiConverterOptionalString.write(value.reprint, buf)
            FfiConverterSequenceTypeReceiptTable.write(value.tables, buf)
            FfiConverterSequenceTypeReceiptBlock.write(value.blocks, buf)
            FfiConverterBoolean.write(value.notOfficial, buf)
    }
}
