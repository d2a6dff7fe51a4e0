/*
 * Editable drawer move inputs, defaulting to "in", "fund" and blank text.
 */
package com.obrevik.pos.core

data class DrawerMoveFields(var direction: String = "in", var amount: String = "", var reason: String = "fund",
                            var note: String = "") {
    companion object
}
