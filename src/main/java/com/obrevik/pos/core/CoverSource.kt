package com.obrevik.pos.core

/** Which tier a value came from. */
enum class CoverSource {
    /**
     * Declaration order fixes ordinal and compareTo, so reordering changes both.
     */
    ITEM, CATEGORY, DEFAULT, SALE;

    companion object
}
