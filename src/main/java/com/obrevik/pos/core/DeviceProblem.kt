package com.obrevik.pos.core

/**
 * A problem reported for a device: when it happened ([at]) and what it was ([what]).
 */
data class DeviceProblem(
    var at: String,
    var what: String,
) {
    /**
     * Empty, so helpers can be added as extensions on DeviceProblem.Companion and called as
     * DeviceProblem.x().
     */
    companion object
}
