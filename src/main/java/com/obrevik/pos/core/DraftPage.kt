/*
 * Holds one draft as a single mutable record of ids, text fields, nullable actor names, an
 * approval flag and lists. Equality, hashCode and copy cover every property, so changing a field
 * while it sits in a hash-based collection breaks lookups.
 */
package com.obrevik.pos.core

data class DraftPage(
    var draftId: Long,
    var label: String,
    var status: String,
    var supplierName: String,
    var drNo: String,
    var drDate: String,
    var locationName: String,
    var instruction: String,
    var total: String,
    var uploadedBy: String,
    var uploadedAt: String,
    var changedBy: String?,
    var changedAt: String,
    var submittedBy: String?,
    var submittedAt: String,
    var approvedBy: String?,
    var approvedAt: String,
    var reason: String,
    var receivings: List<Long>,
    var canApprove: Boolean,
    var refusal: String?,
    var problems: List<PageMessage>,
    var pages: List<DraftCheckPage>,
    var lines: List<DraftLine>,
) {
    /**
     * An empty companion object lets extension functions be attached to DraftPage.Companion.
     */
    companion object
}
