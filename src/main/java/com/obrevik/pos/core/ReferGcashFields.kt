/*
 * Holds a name and a number as two mutable strings.
 */
package com.obrevik.pos.core

data class ReferGcashFields(var name: String, var number: String) {
    companion object
}
