package com.obrevik.pos.core

/** Form state for a stock change (counts and reasons). */
data class StockForm(
	var itemId: Long,
	var itemNumber: String,
	var name: String,
	var category: String,
	var locations: List<StockAt>,
	var locationId: Long,
	var quantityText: String,
	var reasons: List<ReasonGroup>,
	var change: String,
	var reason: String,
	var note: String,
	var errors: List<FieldError>,
	var noteMax: Long,
) {
	/**
	 * Empty, but lets companion extension functions be declared and called on the type name
	 * itself.
	 */
	companion object
}
