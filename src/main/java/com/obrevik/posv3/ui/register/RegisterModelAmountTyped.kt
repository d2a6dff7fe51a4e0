package com.obrevik.posv3.ui.register

/**
 * Suggestions for a typed amount: the gift cards found for the typed text,
 * each shown and chosen by its own value.
 */
suspend fun RegisterService.amountSuggestions(typed: String): List<SuggestionChoice> =
    searchGiftCards(typed).map { SuggestionChoice(it, it) }
