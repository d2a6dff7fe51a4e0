/*
 * Serializes an OfficeRequest as four consecutive Strings, method, path, body and person, and
 * reads them back in that same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeOfficeRequest: FfiConverterRustBuffer<OfficeRequest> {
    override fun read(buf: ByteBuffer): OfficeRequest {
        return OfficeRequest(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: OfficeRequest) = (
            FfiConverterString.allocationSize(value.`method`) +
            FfiConverterString.allocationSize(value.`path`) +
            FfiConverterString.allocationSize(value.`body`) +
            FfiConverterString.allocationSize(value.`person`)
    )

    /**
     * All four fields share one type, so a reordered write still decodes cleanly but puts, for
     * example, the path into method; keep this order identical to read.
     */
    override fun write(value: OfficeRequest, buf: ByteBuffer) {
        FfiConverterString.write(value.`method`, buf)
        FfiConverterString.write(value.`path`, buf)
        FfiConverterString.write(value.`body`, buf)
        FfiConverterString.write(value.`person`, buf)
    }
}
