/*
 * Keeps the screen's current mode and source, changing only the destination through changeMode.
 */
package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.ReceivingScreen

suspend fun changeDestinationCall(service: ReceivingService, screen: ReceivingScreen, destination: Long) =
    service.changeMode(screen.mode, screen.source, destination)
