package com.obrevik.posv3.ui.register

/** The cancel prompt was answered: cancel the sale. */
suspend fun RegisterService.cancelAnswered(): Drawn = cancel()
