package com.obrevik.posv3.ui.register

import java.util.concurrent.CancellationException

/**
 * Discards the suspended sale, clears the receipt, draws the result and focuses the scanner.
 * Any failure other than cancellation is kept as the receipt problem.
 */
internal suspend fun RegisterModel.discardAnswered(service: RegisterService) {
    try {
        val drawn = service.discardSuspendedSale()
        // Cleared only after the discard succeeds, so a failure keeps the receipt.
        receipt = null
        receiptProblem = null
        draw(drawn)
        focusScan()
    } catch (cancelled: CancellationException) {
        // Rethrow so coroutine cancellation still propagates instead of being kept as a receipt
        // problem.
        throw cancelled
    } catch (failure: Throwable) {
        receiptProblem = failure
    }
}
