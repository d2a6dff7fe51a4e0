package com.obrevik.pos.core

/** One shift's card: its state, who opened and closed it and when, the expected and
 *  counted amounts, the wallet closing lines and the verdict. gcash and verdict may be
 *  null. */
data class ShiftCard(
    var shift: Long,
    var state: String,
    var waitsFor: Long?,
    var cashupId: Long?,
    var openAmountText: String,
    var openedAtText: String,
    var openedBy: String,
    var expectedText: String,
    var countedText: String,
    var closedAtText: String,
    var closedBy: String,
    var gcash: WalletClosingLine?,
    var wallets: List<WalletClosingLine>,
    var verdict: Verdict?,
) {
    /**
     * This empty object lets extensions on ShiftCard.Companion be called as ShiftCard.name();
     * deleting it breaks them.
     */
    companion object
}
