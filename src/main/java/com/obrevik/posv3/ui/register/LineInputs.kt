package com.obrevik.posv3.ui.register

import androidx.compose.runtime.mutableStateOf

import com.obrevik.pos.core.CartLine

/**
 * One line's editable fields, each in its own state so typing never disturbs its
 * neighbours. [redraw] keeps the drafts of a line being edited and adopts the engine's
 * values otherwise.
 */
class LineInputs(line: CartLine, canPrice: Boolean) {
  val price = Typed(if (canPrice) line.price else line.priceText)
  val qty = Typed(line.quantityText)
  val discount = Typed(line.discount)
  val total = Typed(line.discountedTotal)
  val serial = Typed(line.serialNumber)

  /** What this row was last drawn from. */
  private val sourceState = mutableStateOf(line)
  /**
   * Backed by state so anything reading source follows each redraw.
   */
  var source: CartLine
    get() = sourceState.value
    private set(value) { sourceState.value = value }

  /**
   * Rebuilt on each read; a field left out here never counts toward changed.
   */
  private val fields get() = listOf(price, qty, discount, total, serial)

  val changed get() = fields.any { it.changed }

  /**
   * True once an edit has been sent to the engine but not yet drawn back; cleared by the
   * next [redraw].
   */
  var sent: Boolean = false

  fun redraw(line: CartLine, canPrice: Boolean) {
    // An edit already sent counts as clean, so the engine's values replace its drafts; only unsent
    // edits survive a redraw.
    val dirty = !sent && changed
    price.redraw(if (canPrice) line.price else line.priceText, dirty)
    qty.redraw(line.quantityText, dirty)
    discount.redraw(line.discount, dirty)
    total.redraw(line.discountedTotal, dirty)
    serial.redraw(line.serialNumber, dirty)
    sent = false
    source = line
  }
}
