/*
 * Carries the Long count done together with a Toast for the caller.
 */
package com.obrevik.pos.core

data class ItemsDeleted(var done: Long, var toast: Toast) {
    companion object
}
