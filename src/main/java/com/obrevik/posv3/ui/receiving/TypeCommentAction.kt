/*
 * Passes each string it receives straight on to model.typeComment.
 */
package com.obrevik.posv3.ui.receiving

internal class TypeCommentAction(
    private val model: ReceivingModel,
) : (String) -> Unit {
    override fun invoke(p0: String) {
        model.typeComment(p0)
    }
}
