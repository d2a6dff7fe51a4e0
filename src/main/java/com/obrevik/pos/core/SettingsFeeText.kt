/*
 * Mutable data class grouping four strings describing one fee entry.
 */
package com.obrevik.pos.core

data class SettingsFeeText(var service: String, var label: String, var state: String, var text: String) {
    companion object
}
