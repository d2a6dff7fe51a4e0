package com.obrevik.posv3.ui.register

/** Removes a line through the register service, drawing the resulting sale back. */
internal suspend fun RegisterService.deleteLineItem(line: Long): Drawn = deleteLine(line)
