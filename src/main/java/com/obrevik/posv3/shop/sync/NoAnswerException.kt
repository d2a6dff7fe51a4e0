package com.obrevik.posv3.shop.sync

import java.io.IOException

/**
 * The server gave no answer. An [IOException] like [ServerUnreachable], carrying its own message
 * and, when there is one, the underlying cause.
 */
internal class NoAnswerException(message: String, cause: Throwable? = null)
    : IOException(message, cause)
