package com.obrevik.posv3.ui.register
import com.obrevik.pos.core.BuyerFields

/** Runs the model's completion step. */
fun RegisterModel.completeDone() {
    // Not suspending, so this returns only after `complete` itself returns.
    complete()
}

/** Completes the sale through the register service with the given buyer fields. */
internal suspend fun RegisterService.completeDone(buyer: BuyerFields?): Completed = complete(buyer)
