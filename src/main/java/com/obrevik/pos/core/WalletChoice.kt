/*
 * Bundles a wallet id and name with a payment type and location id.
 */
package com.obrevik.pos.core

data class WalletChoice(
    var walletId: Long, var name: String, var paymentType: String,
    var locationId: Long,
) {
    companion object
}
