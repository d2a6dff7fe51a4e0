/*
 * Hands the given offer unchanged to the model's closeZ, suspending until it returns.
 */
package com.obrevik.posv3.ui.readings

import com.obrevik.pos.core.ZCloseOffer

suspend fun closeZOffer(
    model: ReadingsModel,
    offer: ZCloseOffer,
) {
    model.closeZ(offer)
}
