/*
 * Mutable customer panel data with no nullable fields; discount and total are Strings, rewards a
 * Boolean.
 */
package com.obrevik.pos.core

data class CustomerPanel(
  var customerId: Long,
  var name: String,
  var email: String,
  var address: String,
  var location: String,
  var discountCode: String,
  var discountText: String,
  var rewards: Boolean,
  var totalText: String
) {
  companion object
}
