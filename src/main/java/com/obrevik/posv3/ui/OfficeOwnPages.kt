package com.obrevik.posv3.ui

/**
 * === OfficeOwnPages ===
 *
 * The Office-only tools and the account tools. Each carries its own Compose body.
 */
object OfficeOwnPages {
    /** The Office page's own tools, in the order we show them; built lazily on first read. */
    val all by lazy { officePages() }

    /** The account tools, built lazily on first read. */
    val account by lazy { accountPages() }

    /** The drill page a tool id opens — works for both the office tools and the account ones. */
    fun find(id: String): OfficeOwnPage? = all.firstOrNull { it.id == id } ?: account.firstOrNull { it.id == id }
}
