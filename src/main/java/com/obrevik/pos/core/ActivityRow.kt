/*
 * Holds one audit entry as a mutable data class: actor, action, affected record, nullable sale and
 * receiving ids, device details and nullable before and after JSON.
 */
package com.obrevik.pos.core

/** One audit row. */
data class ActivityRow(
    var activityId: Long,
    var at: String,
    var `when`: String,
    var personId: Long,
    var person: String,
    var username: String,
    var action: String,
    var actionKey: String,
    var group: String,
    var recordTable: String,
    var recordId: String,
    var record: String,
    var saleId: Long?,
    var receivingId: Long?,
    var summary: String,
    var ip: String,
    var device: String,
    var deviceRaw: String,
    var machine: String,
    var beforeJson: String?,
    var afterJson: String?,
) {
    /**
     * The empty companion lets other code attach companion extension functions.
     */
    companion object
}
