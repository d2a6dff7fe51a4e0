/*
 * Binds one editor state and hands it to the model's save from a suspending invoke.
 */
package com.obrevik.posv3.ui.attributes

internal class SaveAttributeAction(
    private val model: AttributesModel,
    private val state: AttributeEditorState,
) {
    suspend operator fun invoke() {
        model.save(state)
    }
}
