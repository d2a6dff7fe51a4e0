package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.ItemsScreen

/** Opens the Items screen's first build. */
suspend fun openItemsScreen(items: ItemsService): ItemsScreen = items.screen()
