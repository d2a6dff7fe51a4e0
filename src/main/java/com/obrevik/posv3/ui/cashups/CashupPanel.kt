package com.obrevik.posv3.ui.cashups

/** Which cash-up sheet is shown. */
enum class CashupPanel { Opening, Closing, Full }
