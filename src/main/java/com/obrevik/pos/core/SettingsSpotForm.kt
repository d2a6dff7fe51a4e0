/*
 * Edit form for one location, holding any errors: lat and lng stay text, unlike SettingsSpot's
 * doubles, as saveSpot takes strings.
 */
package com.obrevik.pos.core

data class SettingsSpotForm(
    var locationId: Long,
    var title: String,
    var name: String,
    var lat: String,
    var lng: String,
    var radius: Long,
    var radiusLabel: String,
    var radiusHelp: String,
    var errors: List<SettingsError>,
    var submit: String,
) {
    companion object
}
