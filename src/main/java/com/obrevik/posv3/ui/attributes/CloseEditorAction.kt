/*
 * Unlike the other actions here, invoke does not suspend and returns closeEditor's result
 * directly.
 */
package com.obrevik.posv3.ui.attributes

internal class CloseEditorAction(
    private val model: AttributesModel,
) {
    operator fun invoke() = model.closeEditor()
}
