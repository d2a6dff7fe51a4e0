package com.obrevik.posv3.ui.common

import androidx.compose.ui.graphics.vector.ImageVector
import com.obrevik.posv3.Words

/** The words a standard list shows when it has nothing (or nothing visible) to give. Unset words fall back
 *  to the shared word pack; [emptyIcon] is chosen per list. */
class ListTexts(
    val empty: String,
    val nothingMatches: String,
    val showEverything: String = ModuleWords.l("rpos_table_clear"),
    val loading: String = Words.t("working"),
    val tickAll: String = Words.t("list_tick_all"),
    val pageSize: String = Words.t("items_page_size"),
    val filters: String = Words.t("items_filters"),
    val emptyIcon: ImageVector? = null
)
