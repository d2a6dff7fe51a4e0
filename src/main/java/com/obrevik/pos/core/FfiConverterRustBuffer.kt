package com.obrevik.pos.core

/**
 * Fixes the lowered form to RustBuffer.ByValue and sends lift and lower through liftFromRustBuffer
 * and lowerIntoRustBuffer.
 */
public interface FfiConverterRustBuffer<KotlinType>: FfiConverter<KotlinType, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue): KotlinType = liftFromRustBuffer(value)
    override fun lower(value: KotlinType): RustBuffer.ByValue = lowerIntoRustBuffer(value)
}
