package com.obrevik.posv3.ui.register

/**
 * One entry of a suggestion menu: [value] is what picking it submits, [label] what the menu shows.
 * An empty value marks a note row (such as "nothing found") that cannot be picked.
 */
data class SuggestionChoice(val value: String, val label: String)
