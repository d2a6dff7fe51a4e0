/*
 * Sealed drawer outcome, either the shown form or a refusal.
 */
package com.obrevik.pos.core

sealed class DrawerResult {
    data class Shown(val form: DrawerForm, val toast: Toast?, val info: Boolean) : DrawerResult() {
        companion object
    }

    /**
     * A refusal's toast is never null.
     */
    data class Refused(val toast: Toast) : DrawerResult() {
        companion object
    }

    companion object
}
