/*
 * Pairs a saved flag and toast with an optional view and choice.
 */
package com.obrevik.pos.core

data class RegisterViewSaved(var saved: Boolean, var toast: Toast, var view: String?, var choice: RegisterViewChoice?) {
    companion object
}
