/*
 * Pairs a name and the counted amount as text with a Verdict.
 */
package com.obrevik.pos.core

data class WalletClosingLine(var name: String, var countedText: String, var verdict: Verdict) {
    companion object
}
