package com.obrevik.posv3.ui.register

/** Sets whether work orders are priced. */
internal suspend fun RegisterService.setPriceWorkOrders(priced: Boolean) {
    // The call's result is discarded, so this setter returns nothing to redraw.
    setPriceWorkOrders(priced)
}
