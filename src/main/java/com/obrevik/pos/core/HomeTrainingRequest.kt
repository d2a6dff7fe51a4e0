/*
 * Holds one training request's status, time and contact name, all mutable.
 */
package com.obrevik.pos.core

/**
 * A training request.
 */
public data class HomeTrainingRequest(
    var status: String,
    var at: String,
    var contactName: String
    ) {
    /**
     * Empty; lets companion extension functions be declared on this type.
     */
    public companion object {}
}
