/*
 * Keeps the current mode and sends the new source through changeMode.
 */
package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.ReceivingMode
import com.obrevik.pos.core.ReceivingScreen

/**
 * Destination is kept only in REQUISITION mode; any other mode sends 0.
 */
suspend fun changeSourceCall(service: ReceivingService, screen: ReceivingScreen, source: Long) =
    service.changeMode(
        screen.mode,
        source,
        if (screen.mode == ReceivingMode.REQUISITION) screen.destination else 0,
    )
