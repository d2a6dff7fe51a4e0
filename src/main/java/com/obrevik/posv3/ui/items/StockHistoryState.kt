package com.obrevik.posv3.ui.items

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.StockCard

/** The open stock history's card, held as the state of the sheet that shows it. */
class StockHistoryState(first: StockCard) {
    /**
     * Replaced as a whole; each assignment recomposes what reads it.
     */
    var card by mutableStateOf(first)
}
