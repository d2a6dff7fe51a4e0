/*
 * Holds one page record: page number, typed flag, sum text, and a nullable sum check where null
 * stays distinct from false.
 */
package com.obrevik.pos.core

data class DraftCheckPage(
    var page: Long,
    var typed: Boolean,
    var sum: String,
    var sumOk: Boolean?
) {
    companion object
}
