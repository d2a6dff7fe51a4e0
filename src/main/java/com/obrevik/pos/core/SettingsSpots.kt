/*
 * Mutable holder for display strings, a canSet flag and a list of spots.
 */
package com.obrevik.pos.core

data class SettingsSpots(var title: String, var intro: String, var phone: String, var canSet: Boolean, var spots: List<SettingsSpot>) {
    companion object
}
