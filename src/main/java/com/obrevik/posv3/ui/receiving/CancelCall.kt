/*
 * Calls the service's cancel with no arguments and returns its result.
 */
package com.obrevik.posv3.ui.receiving

suspend fun cancelCall(service: ReceivingService) = service.cancel()
