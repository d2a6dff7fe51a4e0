package com.obrevik.posv3.ui.common

/** The status filter of a list: `active`, `archived` or `all`. */
class ListStatus(
    val chosen: String,
    val tag: String = "Status",
    val onChoose: (String) -> Unit
) {
    /**
     * Rebuilt on each read; `archived` is labelled by key `rpos_table_status_archived`.
     */
    val label: String get() = ModuleWords.l("rpos_table_status")
    val options: List<Option<String>> get() = STATUSES.map { Option(it, ModuleWords.l("rpos_table_status_$it")) }

    companion object {
        val STATUSES = listOf("active", "archived", "all")

        /** Whether rows shown under [status] can be deleted (anything but `archived`) or restored (anything but `active`). */
        fun deletes(status: String): Boolean = status != "archived"
        /**
         * Under `all` both hold, so those rows can be deleted and restored alike.
         */
        fun restores(status: String): Boolean = status != "active"
    }
}
