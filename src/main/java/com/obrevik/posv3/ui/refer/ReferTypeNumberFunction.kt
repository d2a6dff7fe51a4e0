/*
 * Function object passing each typed number string to model.typeNumber.
 */
package com.obrevik.posv3.ui.refer

internal class ReferTypeNumberFunction(
    private val model: ReferModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        model.typeNumber(value)
    }
}
