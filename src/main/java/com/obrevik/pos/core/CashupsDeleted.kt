/*
 * Pairs a Long done value with a Toast; equality compares both fields.
 */
package com.obrevik.pos.core

data class CashupsDeleted(
    var done: Long,
    var toast: Toast,
) {
    companion object
}
