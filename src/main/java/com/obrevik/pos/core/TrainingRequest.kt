/*
 * Carries one training request as a mutable data class, so equals and copy cover every constructor
 * field.
 */
package com.obrevik.pos.core

/**
 * Backticks let the keyword when serve as a property name, and only at may be null.
 */
data class TrainingRequest(
    var id: String,
    var status: String,
    var at: String?,
    var `when`: String,
    var doneOn: String,
    var note: String,
    var dates: List<TrainingDate>,
    var branch: String,
    var address: String,
    var participants: String,
    var tracks: List<String>,
    var contactName: String,
    var contactPhone: String,
    var notes: String,
    var requestedOn: String,
    var requestedBy: String
) {
    /**
     * The empty companion allows extension factories on TrainingRequest.
     */
    companion object
}
