/*
 * Groups the settings for a training form in one mutable data class, and every field is required
 * and non-null.
 */
package com.obrevik.pos.core

data class TrainingForm(
    var branches:        List<TimesheetBranch>,
    var min:             String,
    var max:             String,
    var aheadDays:       Long,
    var address:         String,
    var contactName:     String,
    var contactPhone:    String,
    var tracks:          List<String>,
    var times:           List<String>,
    var maxDates:        Long,
    var maxParticipants: Long
) {
    /**
     * The empty companion lets extension functions be called on TrainingForm itself.
     */
    companion object
}
