package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.CartLine
import com.obrevik.pos.core.CoverSource
import com.obrevik.posv3.Words

/**
 * The second and third lines of a cart row: the item number, stock position, and special-price
 * badge, all derived from one [CartLine].
 *
 * Carries the resolved words rather than engine data, so a row can compare whole.
 */
data class LineWords(
  val number: String,
  val stock: String,
  val special: String,
  val covered: Boolean,
) {
  companion object {
    fun of(line: CartLine, rules: RegisterRules): LineWords {
      // An empty item number falls back to the item id, just like a missing one.
      val number = line.itemNumber?.ifEmpty { null } ?: line.itemId.toString()
      // Only stock type 0 shows stock; the location name is added when the rules know it.
      val stock = if (line.stockType == 0L) {
        rules.stockName(line.location)
          ?.let { Words.t("stock_at", line.inStock, it) }
          ?: Words.t("stock_in", line.inStock)
      } else ""
      val lineSpecial = line.special
      val special = lineSpecial?.let {
        if (it.covered) Words.t(
          if (it.vatExempt) "special_on_exempt" else "special_on", it.code)
        else when (it.source) {
          CoverSource.ITEM -> Words.t("special_off_item", it.code)
          CoverSource.CATEGORY -> Words.t(
            "special_off_category", it.code, it.category.ifEmpty { "—" })
          else -> Words.t("special_off_saved", it.code)
        }
      }.orEmpty()
      // False whenever the line has no special.
      return LineWords(number, stock, special, lineSpecial?.covered == true)
    }
  }
}
