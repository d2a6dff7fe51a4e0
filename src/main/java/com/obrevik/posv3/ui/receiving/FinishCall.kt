/*
 * Passes the finish form unchanged to the service's finish and returns its result.
 */
package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.ReceivingFinish

suspend fun finishCall(service: ReceivingService, form: ReceivingFinish) = service.finish(form)
