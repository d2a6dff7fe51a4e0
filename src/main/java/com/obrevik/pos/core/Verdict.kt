/*
 * Pairs a state string with amount text; both fields stay mutable.
 */
package com.obrevik.pos.core

data class Verdict(var state: String, var amountText: String) {
  companion object
}
