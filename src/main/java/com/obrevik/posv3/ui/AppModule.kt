package com.obrevik.posv3.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session

/** A module page: renders against the live [Session]. */
class AppModule(
    val id: String,
    val icon: ImageVector,
    val page: @Composable (Session) -> Unit,
) {
    /**
     * Looked up on every read; for example, id "sales" reads the line "module_sales".
     */
    val name: String get() = Words.line("module_$id")
}
