/*
 * Holds a restored flag, a line count, and an optional saved-at string and problem text.
 */
package com.obrevik.pos.core

data class Recovery(var restored: Boolean, var lines: Long, var savedAt: String?, var problem: String?) {
    companion object
}
