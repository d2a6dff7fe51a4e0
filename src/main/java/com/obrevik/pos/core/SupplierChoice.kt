/*
 * Pairs a person id with a label; data-class equality compares both fields.
 */
package com.obrevik.pos.core

data class SupplierChoice(var personId: Long, var label: String) {
	companion object
}
