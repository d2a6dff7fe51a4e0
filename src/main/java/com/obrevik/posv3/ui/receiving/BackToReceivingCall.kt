/*
 * Returns the result of service.page; nothing from the caller is passed on.
 */
package com.obrevik.posv3.ui.receiving

suspend fun backToReceivingCall(service: ReceivingService) = service.page()
