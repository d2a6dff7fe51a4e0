/*
 * Mutable record for one switch: its key, display texts, on flag and whether it may change.
 */
package com.obrevik.pos.core

/**
 * Equality and hashCode use all sixteen var properties, so changing one after storing it in a hash
 * set changes its hash.
 */
data class SettingsSwitch(var key: String, var title: String, var lead: String, var label: String, var on: Boolean, var state: String, var canChange: Boolean, var viewing: String, var whenOnTitle: String, var whenOn: List<String>, var whenOffTitle: String, var whenOff: String, var kept: String, var who: String, var next: String, var nextButton: String) {
    companion object
}
