package com.obrevik.posv3.ui.register

/** Reads the current page from the register service. */
internal suspend fun RegisterService.completePage(): Drawn = page()
