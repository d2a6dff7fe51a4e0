package com.obrevik.posv3.ui.common

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.dp

/** Width from which the tablet layout is used. */
val TabletFrom = 840.dp

/** Width from which tables use the wide layout. */
val WideTableFrom = 1200.dp

/** true when the tablet layout is in use. */
val LocalTablet = compositionLocalOf { false }

/** true when this content is hosted inside the app shell. */
val LocalInShell = compositionLocalOf { false }

/** [TabletFrom] and [LocalTablet] under the names part of the pages use; the same objects. */
@get:JvmName("tabletFromAlias") val tabletFrom get() = TabletFrom
@get:JvmName("localTabletAlias") val localTablet get() = LocalTablet
