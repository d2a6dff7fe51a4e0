package com.obrevik.posv3.ui.taxes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Tag
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.rememberPageWork
import com.obrevik.posv3.ui.rememberReduceMotion
import kotlinx.coroutines.Dispatchers

/** The taxes & tax-codes management page. */

internal fun l(key: String): String = ModuleWords.l(key)

/**
 * Any pane key not listed, including the default tab, gets the percent icon.
 */
private fun tabIcon(pane: String): ImageVector = when (pane) {
    "tax_codes_tab" -> Icons.Filled.Tag
    "tax_jurisdictions_tab" -> Icons.Filled.AccountBalance
    "tax_categories_tab" -> Icons.Filled.Category
    else -> Icons.Filled.Percent
}

@Composable
fun TaxesPage(session: Session) {
    val work = rememberPageWork(session)
    // Rebuilt only when the session changes, so one model lives across recompositions and holds
    // the work created for that session.
    val model = remember(session) { TaxesModel(session, work) }
    val scope = rememberCoroutineScope()
    // Main.immediate runs work at once when already on the main thread instead of posting it.
    val immediate = Dispatchers.Main.immediate
    val brand = LocalBrand.current
    val reduceMotion = rememberReduceMotion()
    // Keyed on the model, so open() runs once per model and runs again after a session change.
    LaunchedEffect(model) { model.open() }
    val screen = model.screen

    BoxWithConstraints(
        Modifier.fillMaxSize().background(brand.page),
    ) {
        TaxesDrawerScaffold(
            model = model, work = work, screen = screen, brand = brand,
            scope = scope, immediate = immediate, reduceMotion = reduceMotion,
        )
    }
}
