/*
 * Pairs a list of training requests with a referred flag in one mutable data value.
 */
package com.obrevik.pos.core

// Personal activity + referrals.
data class HomeOffers(var training:List<HomeTrainingRequest>,var referred:Boolean) {
  companion object
}
