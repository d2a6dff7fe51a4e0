package com.obrevik.posv3.shop.sync

fun Int.asStatus(): UShort = coerceIn(0, 999).toUShort()
