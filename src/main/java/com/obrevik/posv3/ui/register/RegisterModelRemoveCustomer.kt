/*
 * Thin wrapper that returns the Drawn produced by the service's removeCustomer() call.
 */
package com.obrevik.posv3.ui.register

internal suspend fun RegisterService.removeCustomerDrawn(): Drawn =
    removeCustomer()
