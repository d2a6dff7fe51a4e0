package com.obrevik.pos.core

/**
 * One row per inbound delivery (DR) draft.
 */
data class DraftRow(
    var draftId: Long,
    var status: String,
    /** The delivery/return receipt number. */
    var drNo: String,
    /** The DR / return-slip date. */
    var drDate: String,
    var supplierName: String,
    var locationName: String,
    var lines: Long,
    var total: String,
    var uploadedBy: String,
    var uploadedAt: String,
    var overdue: Boolean,
) {
    /**
     * Empty companion; it still lets extension functions be declared on it and called as
     * DraftRow.name().
     */
    companion object
}
