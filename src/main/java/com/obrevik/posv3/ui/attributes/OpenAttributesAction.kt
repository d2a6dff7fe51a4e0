/*
 * Takes no arguments, and its suspending invoke only calls the model's open.
 */
package com.obrevik.posv3.ui.attributes

internal class OpenAttributesAction(
    private val model: AttributesModel,
) {
    suspend operator fun invoke() {
        model.open()
    }
}
