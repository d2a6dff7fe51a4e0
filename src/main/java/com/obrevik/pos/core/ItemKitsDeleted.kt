package com.obrevik.pos.core

/** Outcome of deleting item kits. */
data class ItemKitsDeleted(var done: Long, var toast: Toast) {
    /**
     * Empty companion, kept so companion extension functions can target this type.
     */
    companion object
}
