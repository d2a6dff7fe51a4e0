/*
 * Holds a dashboard panel's contents as mutable fields: a headline figure, a failure flag, lists
 * of branches, days, notices, stock lines and bars, and a nullable wave and report.
 */
package com.obrevik.pos.core

// One panel of the dashboard.
data class HomePanel(
  var panel:String,var failed:Boolean,var figure:String,var sub:String,
  var sales:Long,var branches:List<HomeBranch>,var days:List<HomeDay>,var wave:HomeWave?,
  var total:Long,var notices:List<HomeNotice>,
  var stock:List<HomeStockLine>,
  var items:List<HomeBar>,var more:String,
  var report:String?,var canOrder:Boolean,var emptyKey:String
) {
  companion object
}
