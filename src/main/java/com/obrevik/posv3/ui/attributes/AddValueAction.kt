/*
 * Binds one editor state and hands it to the model's addValue from a suspending invoke.
 */
package com.obrevik.posv3.ui.attributes

internal class AddValueAction(
    private val model: AttributesModel,
    private val state: AttributeEditorState,
) {
    suspend operator fun invoke() {
        model.addValue(state)
    }
}
