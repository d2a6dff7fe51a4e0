/*
 * Hands the sale id to the service's unsuspend call and returns its Drawn.
 */
package com.obrevik.posv3.ui.register

internal suspend fun RegisterService.resumeDrawn(saleId: Long): Drawn =
    unsuspend(saleId)
