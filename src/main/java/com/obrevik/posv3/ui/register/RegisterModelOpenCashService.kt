/*
 * Forwards the typed text unchanged to the service's openCash and returns its CashOpened result.
 */
package com.obrevik.posv3.ui.register

internal suspend fun RegisterService.openCashResult(typed: String): CashOpened =
    openCash(typed)
