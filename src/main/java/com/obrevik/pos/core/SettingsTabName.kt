/*
 * Mutable holder for a tab's id, name and title strings.
 */
package com.obrevik.pos.core

/**
 * The empty companion object gives companion extension functions a receiver.
 */
data class SettingsTabName(var id: String, var name: String, var title: String) {
    companion object
}
