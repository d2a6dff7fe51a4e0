/*
 * A closed choice: either not offered, flagged by noItem, or shown with a notice that may be null.
 */
package com.obrevik.pos.core

sealed class VatExemptShown {
  data class NotOffered(val noItem: Boolean) : VatExemptShown() {
    companion object
  }

  data class Shown(val notice: VatExemptNotice?) : VatExemptShown() {
    companion object
  }

  companion object
}
