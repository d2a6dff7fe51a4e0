/*
 * Adapts a RegisterModel to a text-field callback, passing each TextFieldValue unchanged to
 * amountTyped.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.ui.text.input.TextFieldValue

private class AmountTypedRef(private val model: RegisterModel) :
    (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        model.amountTyped(value)
    }
}
