/*
 * Holds one item's VAT-exempt notice as mutable fields, so any holder can change them after
 * construction; the empty companion object only gives a place for extension functions.
 */
package com.obrevik.pos.core

data class VatExemptNotice(
  var itemId: Long,
  var mode: String,
  var entries: List<VatExemptEntry>,
  var level: String,
  var price: Long,
  var inside: Long,
  var onTop: Long,
  var lower: Long,
  var priceText: String,
  var insideText: String,
  var onTopText: String,
  var lowerText: String,
  var checked: String,
  var who: String,
  var changedAt: String,
  var recordedEntry: String,
  var recordedSource: String,
  var destinationTax: Boolean,
  var category: String,
  var canChange: Boolean,
  var errorKey: String,
  var sourceRmc: String,
  var sourceLetter: String,
  var listUrl: String,
) {
  companion object
}
