/*
 * Pairs a status string with a Long count in one mutable data class.
 */
package com.obrevik.pos.core

data class DraftCount(
    var status: String,
    var count: Long
) {
    companion object
}
