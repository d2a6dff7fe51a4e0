/*
 * Pairs a label string with a meaning string; the empty companion lets extensions be declared on
 * it.
 */
package com.obrevik.pos.core

data class SettingsMeaning(var label: String, var meaning: String) {
    companion object
}
