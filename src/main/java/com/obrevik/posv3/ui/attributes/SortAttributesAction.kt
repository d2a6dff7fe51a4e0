/*
 * Holds a sort key string and forwards it unchanged to model.sort from a suspending invoke.
 */
package com.obrevik.posv3.ui.attributes

internal class SortAttributesAction(
    private val model: AttributesModel,
    private val key: String,
) {
    suspend operator fun invoke() {
        model.sort(key)
    }
}
