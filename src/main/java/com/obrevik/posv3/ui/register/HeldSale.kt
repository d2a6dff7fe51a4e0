/*
 * Holds one held sale as a numeric id plus plain text fields.
 */
package com.obrevik.posv3.ui.register

data class HeldSale(
  val saleId: Long,
  val document: String,
  val date: String,
  val table: String,
  val customer: String,
  val employee: String,
  val comment: String,
)
