/*
 * Groups training details in mutable properties; the dates and tracks lists are kept as passed,
 * not copied.
 */
package com.obrevik.pos.core

data class TrainingFields(
    var dates: List<TrainingDateTyped>,
    var branchId: Long,
    var address: String,
    var participants: String,
    var tracks: List<String>,
    var contactName: String,
    var contactPhone: String,
    var notes: String
) {
    companion object
}
