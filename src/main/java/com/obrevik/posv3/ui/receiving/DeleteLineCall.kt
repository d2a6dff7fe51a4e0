/*
 * Deletes a line by passing the screen line's line value to deleteLine.
 */
package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.ReceivingScreenLine

suspend fun deleteLineCall(service: ReceivingService, line: ReceivingScreenLine) = service.deleteLine(line.line)
