package com.obrevik.pos.core

/** A notice shown on the communication board. */
data class BoardNotice(
    var noticeId: Long,
    var title: String,
    var message: String,
    var category: String,
    var categoryKey: String,
    var `when`: String,
    var author: String,
    var authorId: Long,
    var acknowledgeable: Boolean,
) {
    /**
     * Empty, yet other files can declare extension functions on it and call them through
     * BoardNotice.
     */
    companion object
}
