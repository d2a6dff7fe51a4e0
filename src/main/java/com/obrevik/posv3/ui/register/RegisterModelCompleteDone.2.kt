package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.BuyerFields

/** Completes the sale through the register service with the given buyer fields. */
private suspend fun RegisterService.completeDone(buyer: BuyerFields): Completed = complete(buyer)
