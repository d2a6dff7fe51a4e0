/*
 * Holds a training date and time as two mutable strings, without `when`.
 */
package com.obrevik.pos.core

data class TrainingDateTyped(var date: String, var time: String) {
    companion object
}
