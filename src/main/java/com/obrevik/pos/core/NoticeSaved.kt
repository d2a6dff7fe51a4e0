/*
 * Models saving a notice as exactly two sealed outcomes, so a when over them can be exhaustive.
 */
package com.obrevik.pos.core

/** The result of saving a notice form. */
sealed class NoticeSaved
{
    companion object { }
    // Refused carries a form, and its toast may be null, unlike the toast in Saved.
    data class Refused
        (
        val form: NoticeForm,
        val toast: Toast?,
    ): NoticeSaved()
    {
        companion object { }
    }
    data class Saved
        (
        val noticeId: Long,
        val toast: Toast,
    ): NoticeSaved()
    {
        companion object { }
    }
}
