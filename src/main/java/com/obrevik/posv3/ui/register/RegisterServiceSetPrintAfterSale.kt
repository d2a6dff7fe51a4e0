package com.obrevik.posv3.ui.register

/** Sets the print-after-sale flag. */
internal suspend fun RegisterService.setPrintAfterSale(ticked: Boolean) {
    // Returns Unit, so callers get no redrawn page from this setter.
    setPrintAfterSale(ticked)
}
