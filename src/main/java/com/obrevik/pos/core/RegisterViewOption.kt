/*
 * One picker value with its label and a mutable active flag.
 */
package com.obrevik.pos.core

data class RegisterViewOption(var value: String, var label: String, var active: Boolean) {
    companion object
}
