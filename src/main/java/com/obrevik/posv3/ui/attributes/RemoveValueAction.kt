/*
 * Binds an editor state and one value string, then passes both to model.removeValue from a
 * suspending invoke.
 */
package com.obrevik.posv3.ui.attributes

internal class RemoveValueAction(
    private val model: AttributesModel,
    private val state: AttributeEditorState,
    private val value: String,
) {
    suspend operator fun invoke() {
        model.removeValue(state, value)
    }
}
