/*
 * Customer discount and rewards data; every field except customerId and discountCode is nullable.
 */
package com.obrevik.pos.core

data class CustomerInfo(
  var customerId: Long,
  var discount: String?,
  var discountType: Long?,
  var discountCode: String,
  var rewards: RewardsInfo?,
  var totalPaid: String?
) {
  companion object
}
