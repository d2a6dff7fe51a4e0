/*
 * Holds the day, location, machine and z strings that ReadingsSession sends as the query for its
 * reading and print calls; each one defaults to an empty string.
 */
package com.obrevik.pos.core

data class ReadingsQuery (
    var `day`: kotlin.String = "",
    var `location`: kotlin.String = "",
    var `machine`: kotlin.String = "",
    var `z`: kotlin.String = ""
) {
    companion object
}
