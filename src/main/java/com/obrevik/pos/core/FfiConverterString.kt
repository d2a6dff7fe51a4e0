package com.obrevik.pos.core

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction

/**
 * A String passed directly is a RustBuffer of its raw UTF-8 bytes, with no length prefix; inside
 * another buffer it is an Int byte length followed by the bytes.
 */
public object FfiConverterString: FfiConverter<String, RustBuffer.ByValue> {
    // The buffer is always freed here, since the Kotlin String is a copy.
    override fun lift(value: RustBuffer.ByValue): String {
        try {
            val byteArr = ByteArray(value.len.toInt())
            value.asByteBuffer()?.get(byteArr)
            return byteArr.toString(Charsets.UTF_8)
        } finally {
            RustBuffer.free(value)
        }
    }

    override fun read(buf: ByteBuffer): String {
        val len = buf.getInt()
        val byteArr = ByteArray(len)
        buf.get(byteArr)
        return byteArr.toString(Charsets.UTF_8)
    }

    // Lone surrogates are reported rather than silently replaced, so Rust never gets invalid UTF-8.
    fun toUtf8(value: String): ByteBuffer {
        return Charsets.UTF_8.newEncoder().run {
            onMalformedInput(CodingErrorAction.REPORT)
            encode(CharBuffer.wrap(value))
        }
    }

    // The bytes are copied straight into a fresh RustBuffer; len is set here, so alloc only has
    // to provide the capacity.
    override fun lower(value: String): RustBuffer.ByValue {
        val byteBuf = toUtf8(value)
        val size = byteBuf.limit()
        val rbuf = RustBuffer.alloc(size.toULong())
        if (size > 0) {
            rbuf.data!!.getByteBuffer(0, size.toLong()).put(byteBuf)
        }
        rbuf.writeField("len", size.toLong())
        return rbuf
    }

    // An upper bound: one UTF-16 unit never takes more than 3 UTF-8 bytes.
    override fun allocationSize(value: String): ULong {
        val sizeForLength = 4UL
        val sizeForString = value.length.toULong() * 3UL
        return sizeForLength + sizeForString
    }

    override fun write(value: String, buf: ByteBuffer) {
        val byteBuf = toUtf8(value)
        buf.putInt(byteBuf.limit())
        buf.put(byteBuf)
    }
}
