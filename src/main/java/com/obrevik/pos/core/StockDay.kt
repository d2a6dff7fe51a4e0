/*
 * Groups one day's stock moves with that day's value and its display text.
 */
package com.obrevik.pos.core

data class StockDay(var day: String, var dayText: String, var moves: List<StockMove>) {
    companion object
}
