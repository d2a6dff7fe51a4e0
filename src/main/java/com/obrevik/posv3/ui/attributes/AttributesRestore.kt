/*
 * Forwards restoring of the listed attribute ids to AttributesModel, suspending until done.
 */
package com.obrevik.posv3.ui.attributes

suspend fun attributesRestore(model: AttributesModel, ids: List<Long>) {
    model.restore(ids)
}
