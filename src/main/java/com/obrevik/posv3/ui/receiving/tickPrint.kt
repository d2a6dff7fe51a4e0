package com.obrevik.posv3.ui.receiving

/** Stores whether to print after sale. */
internal suspend fun ReceivingService.tickPrint(ticked: Boolean) {
    // The flag is sent as given, so unticking stores false too.
    setPrintAfterSale(ticked)
}
