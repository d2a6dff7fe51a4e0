/*
 * Mutable register view picker state; reassigning any field changes its data-class equality and
 * hash.
 */
package com.obrevik.pos.core

data class RegisterViewChoice(
    var shown: Boolean,
    var own: String,
    var shop: String,
    var view: String,
    var title: String,
    var hint: String,
    var choices: List<RegisterViewOption>,
    var onlineOnly: Boolean,
) {
    companion object
}
