package com.obrevik.posv3.ui.home

/** One feed read: status code, raw body and modification time. */
class FeedAnswer(val status: Int, val body: String, val modified: Long)
