package com.obrevik.pos.core

/**
 * One error on a single row. [field] and [key] identify it; [key] is a
 * message key, filled in with the parts in [args].
 */
data class TabError(var row: Long, var field: String, var key: String, var args: List<WordPart>) {
    /**
     * Empty companion; extension functions can still be declared on TabError.Companion.
     */
    companion object
}
