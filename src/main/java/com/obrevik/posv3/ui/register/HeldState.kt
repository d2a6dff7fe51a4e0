package com.obrevik.posv3.ui.register

/**
 * The held-sale sheet's state folded into one value: the loaded [sales], or the [error]
 * that stopped them from loading.
 */
data class HeldState(
  val sales: HeldSales? = null,
  val error: Throwable? = null,
)
