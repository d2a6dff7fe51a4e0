/*
 * Holds a wallet's numeric id and its name as one mutable value.
 */
package com.obrevik.pos.core

data class WalletAsked(var walletId: Long, var name: String) {
    companion object
}
