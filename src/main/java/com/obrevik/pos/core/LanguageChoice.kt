package com.obrevik.pos.core

/**
 * A language choice: the stored value, the text it is shown as, and
 * the key of its label. The label key is empty when none is given.
 */
data class LanguageChoice (
	var value: String,
	var text: String,
	var labelKey: String = ""
) {
	/**
	 * Empty companion so extension functions can be declared on the type.
	 */
	companion object
}
