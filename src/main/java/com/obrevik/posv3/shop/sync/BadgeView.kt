package com.obrevik.posv3.shop.sync

/** A sync badge: its kind, its word and its detail lines. */
data class BadgeView(val kind: BadgeKind, val word: String, val lines: List<String>)
