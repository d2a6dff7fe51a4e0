/*
 * Holds a level string and a name key, plus need, toGo and percent as Long whole numbers.
 */
package com.obrevik.pos.core

data class ReferNext(var level: String, var nameKey: String, var need: Long, var toGo: Long, var percent: Long) {
    companion object
}
