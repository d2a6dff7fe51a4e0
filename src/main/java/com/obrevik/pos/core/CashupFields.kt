/*
 * Holds one cash-up record as mutable fields: dates, employee ids and amounts stored as strings
 * defaulting to empty, a note flag, a description, and an optional denominations list.
 */
package com.obrevik.pos.core

data class CashupFields (
    var openDate: String = "",
    var closeDate: String = "",
    var openEmployeeId: String = "",
    var closeEmployeeId:String = "",
    var openAmountCash:String = "",
    var transferAmountCash:String = "",
    var closedAmountCash:String = "",
    var closedAmountDue: String ="",
    var closedAmountCard: String = "",
    var closedAmountCheck:String = "",
    var note: Boolean = false,
    var description: String ="",
    var denominations: List<DenominationTyped>? = null
) {
    /**
     * Empty, but lets extension functions be declared on the class name itself.
     */
    companion object
}
