/*
 * Holds drawer figures as display strings, plus a Verdict, Boolean flags, other payment totals and
 * cash move lines; countedText and gcash may be null.
 */
package com.obrevik.pos.core

/**
 * The verdict-block values, as display text.
 */
data class DrawerFigures(
    var openingText: String,
    var cashSalesText: String,
    var cashRefundsText: String,
    var transferText: String,
    var cashExpensesText: String,
    var walletLine: Boolean,
    var walletCashText: String,
    var expectedText: String,
    var countedText: String?,
    var verdict: Verdict,
    var gcash: GcashFigures?,
    var other: List<PaymentTotal>,
    var transferLine: Boolean,
    var movesLine: Boolean,
    var cashMovesText: String,
    var moves: List<CashMoveLine>,
) {
    /**
     * Empty, but lets companion extension functions be declared on DrawerFigures.
     */
    companion object
}
