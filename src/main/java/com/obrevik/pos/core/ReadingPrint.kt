package com.obrevik.pos.core

/**
 * What the printer gets: the rendered tapes, or the refusal when printing is not allowed.
 */
data class ReadingPrint(var refused: ReadingRefusal?, var tapes: List<ReadingTape>) {
    /**
     * Empty companion lets extension functions be called as ReadingPrint.name().
     */
    companion object
}
