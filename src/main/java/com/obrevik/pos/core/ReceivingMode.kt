package com.obrevik.pos.core

/** One selectable receiving mode. */
enum class ReceivingMode {
    /**
     * Reordering these constants changes their ordinal values and the order of entries.
     */
    RECEIVE, RETURN, REQUISITION, ORDER;

    companion object
}
