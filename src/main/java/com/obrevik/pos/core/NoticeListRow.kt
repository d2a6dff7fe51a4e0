package com.obrevik.pos.core

/** One notice on the list. */
data class NoticeListRow
    (
    var noticeId: Long,
    var category: String,
    var categoryLabel: String,
    var location: String,
    var title: String,
)
{
    // The empty companion lets extensions read as NoticeListRow.name().
    companion object { }
}
