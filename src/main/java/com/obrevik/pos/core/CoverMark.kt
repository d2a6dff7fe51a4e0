package com.obrevik.pos.core

/** A coverage mark: a code and whether it is covered. */
data class CoverMark(var code: String, var covered: Boolean) {
    /**
     * Fields are var, so changing one alters equals and hashCode and breaks set lookups.
     */
    companion object
}
