package com.obrevik.posv3.shop.sync

/** What the copy is doing, and how far it has got. */
data class CopyProgress(val stage: String, val done: Long, val total: Long)
