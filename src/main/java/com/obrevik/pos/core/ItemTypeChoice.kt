/*
 * Pairs an item type with a label key and an enabled flag.
 */
package com.obrevik.pos.core

data class ItemTypeChoice(
    var itemType: Long,
    var labelKey: String,
    var enabled: Boolean,
) {
    companion object
}
