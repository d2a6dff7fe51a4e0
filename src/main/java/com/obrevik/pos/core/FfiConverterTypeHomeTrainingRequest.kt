/*
 * Reads and writes a HomeTrainingRequest in a ByteBuffer as three strings: status, at, then
 * contactName. read takes bytes one after another from the buffer's position, so it must see
 * exactly the order that write puts them in.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeHomeTrainingRequest: FfiConverterRustBuffer<HomeTrainingRequest> {
    override fun read(buf: ByteBuffer): HomeTrainingRequest {
        return HomeTrainingRequest(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: HomeTrainingRequest) = (
            FfiConverterString.allocationSize(value.`status`) +
            FfiConverterString.allocationSize(value.`at`) +
            FfiConverterString.allocationSize(value.`contactName`)
    )

    override fun write(value: HomeTrainingRequest, buf: ByteBuffer) {
            FfiConverterString.write(value.`status`, buf)
            FfiConverterString.write(value.`at`, buf)
            FfiConverterString.write(value.`contactName`, buf)
    }
}
