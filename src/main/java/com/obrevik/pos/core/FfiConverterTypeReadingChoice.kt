/*
 * Moves a ReadingChoice through a ByteBuffer as its value string followed by its words part; read,
 * write and allocationSize each visit these two fields in that one order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReadingChoice: FfiConverterRustBuffer<ReadingChoice> {
    override fun read(buf: ByteBuffer): ReadingChoice {
        // Arguments are positional, so the string read first becomes value.
        return ReadingChoice(
            FfiConverterString.read(buf),
            FfiConverterTypeWordPart.read(buf),
        )
    }

    override fun allocationSize(value: ReadingChoice) = (
            FfiConverterString.allocationSize(value.`value`) +
            FfiConverterTypeWordPart.allocationSize(value.`words`)
    )

    override fun write(value: ReadingChoice, buf: ByteBuffer) {
            FfiConverterString.write(value.`value`, buf)
            FfiConverterTypeWordPart.write(value.`words`, buf)
    }
}
