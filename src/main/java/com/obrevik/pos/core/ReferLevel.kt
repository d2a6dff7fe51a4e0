/*
 * Holds a level string, a PageMessage name, a needed count with its PageMessage wording, and an
 * earned flag.
 */
package com.obrevik.pos.core

data class ReferLevel(var level: String, var name: PageMessage, var need: Long, var needWords: PageMessage, var earned: Boolean) {
    companion object
}
