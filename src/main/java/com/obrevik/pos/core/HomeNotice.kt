package com.obrevik.pos.core

// One row of the notice board.
data class HomeNotice(var noticeId:Long,var title:String,var categoryKey:String,var date:String,var meta:String) {
  /**
   * Empty, yet it lets companion extension functions be called on the HomeNotice type name.
   */
  companion object
}
