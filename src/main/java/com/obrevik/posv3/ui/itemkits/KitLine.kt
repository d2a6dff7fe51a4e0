package com.obrevik.posv3.ui.itemkits

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** One bundled line row — reactive so its typed quantity and recomputed errors redraw. */
class KitLine(val itemId: Long, val name: String, quantity: String) {
  /**
   * Held as the raw typed text, not a number, so partial or invalid input stays in the field for
   * its errors to describe.
   */
  var quantity by mutableStateOf(quantity)
  // The per-row order inline error, or null.
  var orderError by mutableStateOf<String?>(null)
  // The per-row quantity inline error, or null.
  var quantityError by mutableStateOf<String?>(null)
}
