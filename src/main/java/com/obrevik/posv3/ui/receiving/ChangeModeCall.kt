/*
 * Switches mode through changeMode, carrying source over only when the screen shows locations,
 * otherwise sending 0.
 */
package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.ReceivingMode
import com.obrevik.pos.core.ReceivingScreen

/**
 * Destination is kept only when locations show and the current screen mode, not the new one, is
 * REQUISITION.
 */
suspend fun changeModeCall(service: ReceivingService, mode: ReceivingMode, screen: ReceivingScreen) =
    service.changeMode(
        mode,
        if (screen.showLocations) screen.source else 0,
        if (screen.showLocations && screen.mode == ReceivingMode.REQUISITION) screen.destination else 0,
    )
