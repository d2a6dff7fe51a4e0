package com.obrevik.posv3.ui.receiving

/** The drawing of the page the screen opens to. */
internal suspend fun ReceivingService.openPage(): Drawn = page()
