/*
 * Converts a ReceivingPaper to and from a byte buffer as a fixed run of twenty-four untagged
 * fields: Long, String and Boolean scalars, optional strings, a sequence of ReceivingPaperLine
 * values and a sequence of Longs. read decodes them in turn and hands them to the constructor by
 * position, allocationSize sums their sizes, and write emits them in the same order, so all three
 * methods must list the fields identically. The two sequences make the encoded size depend on
 * content, not just on the field count.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReceivingPaper: FfiConverterRustBuffer<ReceivingPaper> {
    override fun read(buf: ByteBuffer): ReceivingPaper {
        // Decoded values land in the constructor parameters by place, so adding or moving a field
        // in ReceivingPaper means changing read, allocationSize and write together. Several
        // neighbouring fields share a type, such as the four Strings in a row near the end, and
        // the compiler would not catch a swap among them.
        return ReceivingPaper(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeReceivingPaperLine.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterSequenceLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Each term pairs with one write call below, so the total must equal the bytes that write
     * produces. The lines and barcodeBars terms grow with the length of those lists.
     */
    override fun allocationSize(value: ReceivingPaper): ULong = (
            FfiConverterLong.allocationSize(value.`receivingId`) +
            FfiConverterString.allocationSize(value.`number`) +
            FfiConverterSequenceTypeReceivingPaperLine.allocationSize(value.`lines`) +
            FfiConverterString.allocationSize(value.`total`) +
            FfiConverterBoolean.allocationSize(value.`showPayment`) +
            FfiConverterString.allocationSize(value.`paymentType`) +
            FfiConverterOptionalString.allocationSize(value.`amountTendered`) +
            FfiConverterOptionalString.allocationSize(value.`change`) +
            FfiConverterString.allocationSize(value.`reference`) +
            FfiConverterOptionalString.allocationSize(value.`supplier`) +
            FfiConverterString.allocationSize(value.`employee`) +
            FfiConverterString.allocationSize(value.`time`) +
            FfiConverterBoolean.allocationSize(value.`showLocations`) +
            FfiConverterString.allocationSize(value.`company`) +
            FfiConverterBoolean.allocationSize(value.`showCompany`) +
            FfiConverterString.allocationSize(value.`logo`) +
            FfiConverterString.allocationSize(value.`address`) +
            FfiConverterString.allocationSize(value.`phone`) +
            FfiConverterString.allocationSize(value.`returnPolicy`) +
            FfiConverterLong.allocationSize(value.`barcodeHeight`) +
            FfiConverterLong.allocationSize(value.`barcodeModules`) +
            FfiConverterSequenceLong.allocationSize(value.`barcodeBars`) +
            FfiConverterBoolean.allocationSize(value.`printNow`) +
            FfiConverterBoolean.allocationSize(value.`fresh`)
    )

    override fun write(value: ReceivingPaper, buf: ByteBuffer) {
            FfiConverterLong.write(value.`receivingId`, buf)
            FfiConverterString.write(value.`number`, buf)
            // The whole line list goes through one sequence converter call, so its encoding sits
            // between number and total in the buffer.
            FfiConverterSequenceTypeReceivingPaperLine.write(value.`lines`, buf)
            FfiConverterString.write(value.`total`, buf)
            FfiConverterBoolean.write(value.`showPayment`, buf)
            FfiConverterString.write(value.`paymentType`, buf)
            // amountTendered and change are optional strings while paymentType beside them is not,
            // so a missing value is allowed only for those two.
            FfiConverterOptionalString.write(value.`amountTendered`, buf)
            FfiConverterOptionalString.write(value.`change`, buf)
            FfiConverterString.write(value.`reference`, buf)
            FfiConverterOptionalString.write(value.`supplier`, buf)
            FfiConverterString.write(value.`employee`, buf)
            FfiConverterString.write(value.`time`, buf)
            FfiConverterBoolean.write(value.`showLocations`, buf)
            FfiConverterString.write(value.`company`, buf)
            FfiConverterBoolean.write(value.`showCompany`, buf)
            FfiConverterString.write(value.`logo`, buf)
            FfiConverterString.write(value.`address`, buf)
            FfiConverterString.write(value.`phone`, buf)
            FfiConverterString.write(value.`returnPolicy`, buf)
            FfiConverterLong.write(value.`barcodeHeight`, buf)
            FfiConverterLong.write(value.`barcodeModules`, buf)
            FfiConverterSequenceLong.write(value.`barcodeBars`, buf)
            FfiConverterBoolean.write(value.`printNow`, buf)
            FfiConverterBoolean.write(value.`fresh`, buf)
    }
}
