package com.obrevik.posv3.ui.register

/** Loads the register page. */
internal suspend fun RegisterService.loadPage(): Drawn = page()
