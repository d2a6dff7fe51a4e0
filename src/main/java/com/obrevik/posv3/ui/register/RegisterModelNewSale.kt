/*
 * Wraps the service's page() call so that a new sale yields a Drawn result.
 */
package com.obrevik.posv3.ui.register

internal suspend fun RegisterService.newSaleDrawn(): Drawn =
    page()
