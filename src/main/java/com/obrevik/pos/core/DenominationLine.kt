package com.obrevik.pos.core

/**
 * One row of a cash-count sheet, for one denomination.
 */
data class DenominationLine (
 var value: Long, 
 var label: String, 
 var pieces: String, 
 var lineText: String, 
 var error: Boolean ) {
    /**
     * pieces is held as text and is not parsed as a count here.
     */
    companion object
}
