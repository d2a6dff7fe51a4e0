package com.obrevik.posv3.shop.sync

/** The kind of sync badge shown. */
enum class BadgeKind { Problem, Stale, Offline, Online }
