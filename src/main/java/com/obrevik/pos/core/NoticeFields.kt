package com.obrevik.pos.core

/** The field values of a notice form. */
data class NoticeFields
    (
    var title: String = "",
    var category: String = "",
    var stockLocation: String = "",
    var message: String = "",
    var employees: List<String> = emptyList(),
)
{
    // The empty companion lets extension functions be called as NoticeFields.name().
    companion object { }
}
