/*
 * Passes each string it receives straight on to model.typeReference.
 */
package com.obrevik.posv3.ui.receiving

internal class TypeReferenceAction(
    private val model: ReceivingModel,
) : (String) -> Unit {
    override fun invoke(p0: String) {
        model.typeReference(p0)
    }
}
