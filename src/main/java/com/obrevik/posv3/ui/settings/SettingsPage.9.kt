/*
 * Shows one settings module's own page as a full-screen overlay with a back bar on top. Both the
 * bar's back button and the system back gesture call the same onBack, and the module page is told
 * it runs inside the settings shell.
 */
package com.obrevik.posv3.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.AppModule
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.LocalInShell

// Full-screen overlay that hosts a module's own page inside the settings shell,
// with a back bar on top and the system back gesture wired to the same action.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ModuleOverContent(session: Session, key: String, module: AppModule, onBack: () -> Unit) {
    // This handler stays active only while this overlay is composed, so back presses go to onBack
    // instead of the activity's default handling.
    BackHandler(onBack = onBack)
    // The brand's page colour fills the Surface behind the whole overlay, and its test tag
    // includes the key, so the key "orders" yields "SettingsModule_orders" for UI tests.
    val brand = LocalBrand.current
    Surface(
        modifier = Modifier.fillMaxSize().testTag("SettingsModule_$key"),
        color = brand.page,
    ) {
        // The system bar padding is applied once here, which is why the bar below passes zero
        // window insets; otherwise the status bar inset would be added twice.
        Column(Modifier.fillMaxSize().systemBarsPadding()) {
            TopAppBar(
                title = { Text(module.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onBack, Modifier.testTag("SettingsModuleBack")) {
                        // The button shows only an icon, so this description is its only
                        // accessible label.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
            )
            // Weight 1 gives the module page all the height left below the bar.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // The module page is told it runs inside the settings shell.
                CompositionLocalProvider(LocalInShell provides true) {
                    // The module page gets the same session that was passed to this overlay.
                    module.page(session)
                }
            }
        }
    }
}
