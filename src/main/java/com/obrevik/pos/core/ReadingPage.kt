/*
 * Holds the readings page state in one mutable data class: the refusal, titles, chosen day,
 * machine and location with their choices, notes, tapes and Z close details.
 */
package com.obrevik.pos.core

/**
 * The readings page: the screen's whole state in one place.
 */
data class ReadingPage(
    var refused: ReadingRefusal?,
    var titleKey: String,
    var subtitle: List<WordPart>,
    var day: String,
    var machine: Long?,
    var zId: Long?,
    var location: Long?,
    var machines: List<ReadingChoice>,
    var machineShown: String,
    var dayShown: Boolean,
    var locations: List<ReadingChoice>,
    var locationShown: String,
    var print: Boolean,
    var notes: List<ReadingNote>,
    var tapes: List<ReadingTape>,
    var empty: Boolean,
    var close: ZCloseOffer?,
    var closed: List<ClosedZRow>?,
    var backToOpen: Boolean,
) {
    /**
     * The empty companion lets companion extension functions be declared on this type.
     */
    companion object
}
