/*
 * Holds one training date as three mutable strings: date, `when` and time.
 */
package com.obrevik.pos.core

data class TrainingDate(var date: String, var `when`: String, var time: String) {
    companion object
}
