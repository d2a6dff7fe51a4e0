package com.obrevik.posv3.ui.items

/** Runs one vat step against the given service. */
internal suspend fun vatRun(
    call: suspend (ItemsService) -> Any?,
    items: ItemsService,
): Any? = call(items)
