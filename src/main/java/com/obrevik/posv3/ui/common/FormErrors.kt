/*
 * Holds an error title with its detail lines, empty by default.
 */
package com.obrevik.posv3.ui.common

data class FormErrors(val title: String, val lines: List<String> = emptyList())
