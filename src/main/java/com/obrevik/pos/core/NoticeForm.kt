/*
 * Carries a notice form's display state: a nullable notice id, the author, current field values,
 * choice lists, form errors and Boolean flags, all as mutable properties.
 */
package com.obrevik.pos.core

/** A notice form's display state. */
data class NoticeForm
    (
    var noticeId: Long?,
    var author: String,
    var fields: NoticeFields,
    var categories: List<Choice>,
    var locations: List<Choice>,
    var locationShown: Boolean,
    var locationFixed: Boolean,
    var withPicker: Boolean,
    var employees: List<Choice>,
    var errors: List<FormError>,
    var readOnly: Boolean,
)
{
    companion object { }
}
