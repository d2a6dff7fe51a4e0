/*
 * Mutable pair of group and label key; data-class equality compares both.
 */
package com.obrevik.pos.core

public data class ActivityGroup(public var group: String, public var labelKey: String) {
    public companion object
}
