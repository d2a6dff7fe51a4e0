/*
 * Pairs a sale mode with its label text, compared by value.
 */
package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.SaleMode

data class ModeChoice(val mode: SaleMode, val label: String)
