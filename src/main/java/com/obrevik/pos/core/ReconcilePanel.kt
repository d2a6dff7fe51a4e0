/*
 * Holds optional drawer figures, a list of denomination lines, a count total kept as text, and a
 * slip flag, all mutable.
 */
package com.obrevik.pos.core

data class ReconcilePanel(
  var figures: DrawerFigures?,
  var denominations: List<DenominationLine>,
  var countTotal: String,
  var slip: Boolean,
) {
  companion object
}
