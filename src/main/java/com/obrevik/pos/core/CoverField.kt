/*
 * Holds a category with its coverage marks, plus an own flag and a separate list of marks.
 */
package com.obrevik.pos.core

data class CoverField(var category: String, var categoryMarks: List<CoverMark>, var own: Boolean, var marks: List<CoverMark>) {
    companion object
}
