/*
 * Forwards an edit of one attribute id to AttributesModel, suspending meanwhile.
 */
package com.obrevik.posv3.ui.attributes

suspend fun attributesEdit(model: AttributesModel, id: Long) {
    model.edit(id)
}
