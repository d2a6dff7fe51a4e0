/*
 * Encodes the ReceiptBlock variants as a 4-byte tag followed by that variant's fields: 1 Line, 2
 * Row, 3 Logo, 4 Barcode, 5 VoidMark. read switches on the tag to pick which fields to decode, and
 * write emits the matching tag before the fields. allocationSize adds the 4 tag bytes to the
 * fields' sizes. The tag numbers and each variant's field order must agree across all three
 * methods.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeReceiptBlock : FfiConverterRustBuffer<ReceiptBlock>{
    override fun read(buf: ByteBuffer): ReceiptBlock {
        // The tag is consumed first, and the bytes after it are decoded according to it, so a
        // wrong tag misreads every field that follows. A tag outside 1 to 5 reaches the else
        // branch and throws.
        return when(buf.getInt()) {
            // Arguments are positional and must stay in the order write emits them: the cell
            // first, then spaceBelow.
            1 -> ReceiptBlock.Line(
            FfiConverterTypeReceiptCell.read(buf),
            FfiConverterLong.read(buf),
            )
            2 -> ReceiptBlock.Row(
            FfiConverterLong.read(buf),
            FfiConverterSequenceTypeReceiptCell.read(buf),
            FfiConverterString.read(buf),
            )
            3 -> ReceiptBlock.Logo(
            FfiConverterString.read(buf),
            )
            // Barcode fields arrive as text, height and modules, and then the bars list of longs.
            4 -> ReceiptBlock.Barcode(
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterSequenceLong.read(buf),
            )
            5 -> ReceiptBlock.VoidMark(
            FfiConverterSequenceTypeReceiptCell.read(buf),
            )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Example: a Logo whose file string needs n bytes takes 4 + n bytes, the tag plus its one
     * field.
     */
    override fun allocationSize(value: ReceiptBlock): ULong {
        return when(value) {
            is ReceiptBlock.Line -> (
                    // 4 bytes for the variant tag, plus the fields
                    4UL +
                    FfiConverterTypeReceiptCell.allocationSize(value.cell) +
                    FfiConverterLong.allocationSize(value.spaceBelow)
            )
            is ReceiptBlock.Row -> (
                    // 4 bytes for the variant tag, plus the fields
                    4UL +
                    FfiConverterLong.allocationSize(value.table) +
                    FfiConverterSequenceTypeReceiptCell.allocationSize(value.cells) +
                    FfiConverterString.allocationSize(value.id)
            )
            is ReceiptBlock.Logo -> (
                    // 4 bytes for the variant tag, plus the fields
                    4UL +
                    FfiConverterString.allocationSize(value.file)
            )
            is ReceiptBlock.Barcode -> (
                    // 4 bytes for the variant tag, plus the fields
                    4UL +
                    FfiConverterString.allocationSize(value.text) +
                    FfiConverterLong.allocationSize(value.height) +
                    FfiConverterLong.allocationSize(value.modules) +
                    FfiConverterSequenceLong.allocationSize(value.bars)
            )
            is ReceiptBlock.VoidMark -> (
                    // 4 bytes for the variant tag, plus the fields
                    4UL +
                    FfiConverterSequenceTypeReceiptCell.allocationSize(value.lines)
            )
        }
    }

    override fun write(value: ReceiptBlock, buf: ByteBuffer) {
        // Each branch writes the tag first and then the fields in the order read expects them.
        when(value) {
            is ReceiptBlock.Line -> {
                    buf.putInt(1)
                    FfiConverterTypeReceiptCell.write(value.cell, buf)
                    FfiConverterLong.write(value.spaceBelow, buf)
            }
            is ReceiptBlock.Row -> {
                    buf.putInt(2)
                    FfiConverterLong.write(value.table, buf)
                    FfiConverterSequenceTypeReceiptCell.write(value.cells, buf)
                    FfiConverterString.write(value.id, buf)
            }
            is ReceiptBlock.Logo -> {
                    buf.putInt(3)
                    FfiConverterString.write(value.file, buf)
            }
            is ReceiptBlock.Barcode -> {
                    buf.putInt(4)
                    FfiConverterString.write(value.text, buf)
                    FfiConverterLong.write(value.height, buf)
                    FfiConverterLong.write(value.modules, buf)
                    FfiConverterSequenceLong.write(value.bars, buf)
            }
            is ReceiptBlock.VoidMark -> {
                    // VoidMark carries only its lines list, so it is encoded as the tag plus one
                    // sequence.
                    buf.putInt(5)
                    FfiConverterSequenceTypeReceiptCell.write(value.lines, buf)
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
