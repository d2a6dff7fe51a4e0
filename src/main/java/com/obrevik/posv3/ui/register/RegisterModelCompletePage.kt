package com.obrevik.posv3.ui.register

/** Reads the current page from the register service. */
private suspend fun RegisterService.completePage(): Drawn = page()
