/*
 * Maps a TrainingFile to a buffer as name, request and then answer. answer is the only member that
 * may be absent, so it goes through the optional-string converter.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeTrainingFile : FfiConverterRustBuffer<TrainingFile> {
    override fun read(buf: ByteBuffer) =
        TrainingFile(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
        )

    override fun allocationSize(value: TrainingFile) =
        FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.request) +
            FfiConverterOptionalString.allocationSize(value.answer)

    override fun write(value: TrainingFile, buf: ByteBuffer) {
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.request, buf)
        // The optional-string converter on the next line encodes whether answer is missing;
        // nothing in this object checks for it.
        FfiConverterOptionalString.write(value.answer, buf)
    }
}
