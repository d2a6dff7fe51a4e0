/*
 * Holds a status string and passes it unchanged to model.chooseStatus from a suspending invoke.
 */
package com.obrevik.posv3.ui.attributes

internal class ChooseStatusAction(
    private val model: AttributesModel,
    private val status: String,
) {
    suspend operator fun invoke() {
        model.chooseStatus(status)
    }
}
