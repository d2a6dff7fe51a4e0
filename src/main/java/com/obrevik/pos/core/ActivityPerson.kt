/*
 * Pairs a numeric person id with a name, both mutable, as a data class.
 */
package com.obrevik.pos.core

data class ActivityPerson(var personId: Long, var name: String) {
    companion object
}
