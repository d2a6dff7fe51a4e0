/*
 * Passes the code unchanged to service.addItem and returns its result.
 */
package com.obrevik.posv3.ui.receiving

suspend fun addItemCall(service: ReceivingService, code: String) = service.addItem(code)
