package com.obrevik.pos.core

/**
 * Result of closing one machine's day (its Z-reading): closed, or refused with a [ReadingRefusal].
 */
sealed class ZCloseResult {
    /**
     * Only a closed day has a machine and reading id.
     */
    data class Closed(val machineId: Long, val zId: Long) : ZCloseResult() {
        companion object
    }

    /**
     * A refusal carries just its [ReadingRefusal], with no ids.
     */
    data class Refused(val refusal: ReadingRefusal) : ZCloseResult() {
        companion object
    }

    companion object
}
