/*
 * Function object passing each typed name string to model.typeName.
 */
package com.obrevik.posv3.ui.refer

internal class ReferTypeNameFunction(
    private val model: ReferModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        model.typeName(value)
    }
}
