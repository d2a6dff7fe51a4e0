/*
 * Carries a wallet id and name; two are equal when both fields match.
 */
package com.obrevik.pos.core

data class WalletToCount(var walletId: Long, var name: String) {
    companion object
}
