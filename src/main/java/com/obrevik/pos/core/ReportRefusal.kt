/*
 * Holds a numeric status together with a list of word parts.
 */
package com.obrevik.pos.core

data class ReportRefusal(
    var status: Long,
    var parts: List<WordPart>
) {
    companion object
}
