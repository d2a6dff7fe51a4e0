/*
 * Takes no arguments, and its suspending invoke only calls the model's clear.
 */
package com.obrevik.posv3.ui.attributes

internal class ClearAttributesAction(
    private val model: AttributesModel,
) {
    suspend operator fun invoke() {
        model.clear()
    }
}
