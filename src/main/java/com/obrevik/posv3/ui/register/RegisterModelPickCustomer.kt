package com.obrevik.posv3.ui.register

import androidx.compose.ui.text.input.TextFieldValue
import java.util.concurrent.CancellationException

internal suspend fun RegisterModel.pickCustomerInput(text: String, service: RegisterService) {
    // Only a single bare, positive number is the customer id; otherwise the
    // first non-empty suggestion is taken, else the first search result.
    val id: Long? = text.toLongOrNull()
        ?.takeIf { it > 0 }
        ?.takeIf { text.all { ch -> ch.isDigit() } }        // bare, positive
        ?: (customerFound?.firstOrNull { it.value.isNotEmpty() }?.value
            ?: try {
                service.searchCustomers(text).firstOrNull()?.let { it.customerId.toString() }
            } catch (e: CancellationException) {
                // Cancellation must keep propagating; the Throwable catch below would otherwise
                // swallow it.
                throw e
            } catch (e: Throwable) {
                onProblem(e, null)
                // A failed search is reported and ends the pick, with no no-match message.
                return
            })?.toLongOrNull()
    if (id == null) { sayCustomer("customer_no_match", text); return }
    val drawn = run({ pickCustomer(text) }, false, { it.selectCustomer(id) }) ?: return
    draw(drawn)
    // Drawn even when no customer got attached; the miss is reported afterwards.
    if (drawn.page.customer == null) { sayCustomer("customer_none_found", text); return }
    customerText = TextFieldValue("")
    customerFound = null
    focusScan()
}
