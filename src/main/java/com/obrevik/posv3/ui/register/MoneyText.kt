package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.MoneyStyle
import com.obrevik.pos.core.ShopInfo
import com.obrevik.pos.core.formatMoney
import com.obrevik.pos.core.parseAmount

internal object MoneyText {
  /**
   * Re-renders an entered amount as the shop's currency text, using the shop's symbol,
   * decimals and thousands separator. Falls back to the symbol and the bare typed value
   * when the amount can't be parsed.
   */
  fun of(amount: String, shop: ShopInfo): String {
    // Clamped to 0–2, so the UByte conversion never wraps.
    val decimals = shop.currencyDecimals.coerceIn(0L, 2L).toUByte()
    return try {
      // Parsed at two minor digits whatever the shop's decimals are.
      val minor = parseAmount(amount, 2.toUByte())
      formatMoney(minor, MoneyStyle(shop.currencySymbol, decimals, shop.thousandsSeparator))
    } catch (e: Exception) {
      shop.currencySymbol + amount
    }
  }
}
