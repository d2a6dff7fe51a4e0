package com.obrevik.pos.core

/**
 * The home screen's training card.
 */
public data class HomeTraining(
    var status: String,
    var `when`: String,
    var contactName: String,
    var buttonKey: String
    ) {
    /**
     * The empty companion lets extensions be declared on HomeTraining.Companion.
     */
    public companion object {}
}
