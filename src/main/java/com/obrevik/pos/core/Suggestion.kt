package com.obrevik.pos.core

/**
 * One search match: the value to use and the label to show.
 */
data class Suggestion(
    var value: String,
    var label: String,
) {
    companion object
}
