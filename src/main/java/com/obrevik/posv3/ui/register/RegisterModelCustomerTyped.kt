package com.obrevik.posv3.ui.register

/** Searches customers through the register service and turns each match into a suggestion choice. */
internal suspend fun RegisterService.customerTyped(text: String): List<SuggestionChoice> =
        searchCustomers(text).map { SuggestionChoice(it.customerId.toString(), it.label) }
