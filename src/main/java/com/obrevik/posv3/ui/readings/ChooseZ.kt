/*
 * Passes the isZ flag unchanged to the model's choose and waits there.
 */
package com.obrevik.posv3.ui.readings

suspend fun chooseZ(model: ReadingsModel, isZ: Boolean) {
    model.choose(isZ)
}
