package com.obrevik.posv3.update

/**
 * Every callback defaults to a no-op, so callers pass only the ones they need.
 */
class UpdateActions(
    val update: (Release) -> Unit = {},
    val restart: (Release) -> Unit = {},
    val later: () -> Unit = {},
    val skip: (Release) -> Unit = {},
    val hide: () -> Unit = {},
    val cancel: () -> Unit = {},
    val allow: () -> Unit = {},
    /** Null retries the check itself; a release retries its download. */
    val retry: (Release?) -> Unit = {},
    val close: () -> Unit = {},
)
