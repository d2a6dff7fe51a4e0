package com.obrevik.pos.core

/** One row of an item's stock history. */
data class StockMove(
	var at: String, var timeText: String,
	var change: Long, var changeText: String, var direction: String,
	var who: String, var whoId: Long, var initials: String, var hue: Long,
	var remark: String, var reference: MoveReference?,
) {
	/**
	 * Empty companion, so extensions can be called on StockMove directly.
	 */
	companion object
}
