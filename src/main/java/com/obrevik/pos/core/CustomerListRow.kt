/*
 * One customer list row; all fields are mutable and non-null.
 */
package com.obrevik.pos.core

data class CustomerListRow(
  var personId: Long,
  var lastName: String,
  var firstName: String,
  var email: String,
  var phoneNumber: String,
  var totalText: String
) {
  companion object
}
