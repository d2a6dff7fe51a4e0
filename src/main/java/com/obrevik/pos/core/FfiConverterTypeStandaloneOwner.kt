/*
 * Converts a StandaloneOwner to and from a ByteBuffer as five Strings in a fixed order: first
 * name, last name, username, email, phone.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeStandaloneOwner : FfiConverterRustBuffer<StandaloneOwner> {
    override fun read(buf: ByteBuffer): StandaloneOwner {
        return StandaloneOwner(
            firstName = FfiConverterString.read(buf),
            lastName = FfiConverterString.read(buf),
            username = FfiConverterString.read(buf),
            email = FfiConverterString.read(buf),
            phone = FfiConverterString.read(buf),
        )
    }

    /**
     * Sums the five per-string sizes in the same order that write uses them.
     */
    override fun allocationSize(value: StandaloneOwner) = (
            FfiConverterString.allocationSize(value.firstName) +
            FfiConverterString.allocationSize(value.lastName) +
            FfiConverterString.allocationSize(value.username) +
            FfiConverterString.allocationSize(value.email) +
            FfiConverterString.allocationSize(value.phone)
    )

    /**
     * All five fields share one converter, so reordering them here would not make decoding fail;
     * it would silently swap values such as email and phone on read.
     */
    override fun write(value: StandaloneOwner, buf: ByteBuffer) {
        FfiConverterString.write(value.firstName, buf)
        FfiConverterString.write(value.lastName, buf)
        FfiConverterString.write(value.username, buf)
        FfiConverterString.write(value.email, buf)
        FfiConverterString.write(value.phone, buf)
    }
}
