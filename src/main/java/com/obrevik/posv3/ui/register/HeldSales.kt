/*
 * Groups the held sales with a flag saying whether tables are shown.
 */
package com.obrevik.posv3.ui.register

data class HeldSales(
  val sales: List<HeldSale>,
  val showTables: Boolean,
)
