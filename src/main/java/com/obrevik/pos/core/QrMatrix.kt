package com.obrevik.pos.core

/** A QR symbol as a boolean matrix; true marks a dark module. */
data class QrMatrix(
    var size: Long,
    var dark: List<Boolean>,
) {
    /**
     * An empty companion still allows extension functions callable as QrMatrix.name().
     */
    companion object
}
