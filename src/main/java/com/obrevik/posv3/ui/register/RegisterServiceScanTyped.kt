package com.obrevik.posv3.ui.register

/** Searches items for the typed text and turns the matches into choices. */
internal suspend fun RegisterService.scanTyped(s: String): List<SuggestionChoice> =
    searchItems(s).map { SuggestionChoice(it.value, it.label) }
