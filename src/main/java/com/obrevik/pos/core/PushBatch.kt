package com.obrevik.pos.core

/** One push batch: the body plus its count and sequence range. */
data class PushBatch(
    var body: String,
    var count: UInt,
    var firstSeq: Long,
    var lastSeq: Long,
) {
    /**
     * Gives PushBatch.Companion as a target for extension functions, called as PushBatch.name().
     */
    companion object
}
