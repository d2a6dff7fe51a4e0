/*
 * Pairs one location's numeric coordinates and radius with display strings and a set flag.
 */
package com.obrevik.pos.core

data class SettingsSpot(
    var locationId: Long,
    var name: String,
    var set: Boolean,
    var state: String,
    var meta: String,
    var lat: Double,
    var lng: Double,
    var radius: Long,
    var button: String,
) {
    companion object
}
