/*
 * Mutable data holder pairing a kind string with a message string.
 */
package com.obrevik.pos.core

data class SettingsToast(var kind: String, var message: String) {
    companion object
}
