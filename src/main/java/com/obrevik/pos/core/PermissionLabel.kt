/*
 * Pairs a label key with a fallback string; both are mutable.
 */
package com.obrevik.pos.core

data class PermissionLabel(var key: String, var fallback: String) {
    companion object
}
