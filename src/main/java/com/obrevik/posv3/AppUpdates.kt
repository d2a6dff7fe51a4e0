package com.obrevik.posv3

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.update.UpdatePrompt
import com.obrevik.posv3.update.Updates

/**
 * The app-side wiring around the [Updates] engine.
 */
object AppUpdates {

    /** Called once from [MainActivity.onCreate], after [Words.load]. */
    fun atStart(activity: ComponentActivity) = Updates.of(activity).atStart()

    /** Called from [MainActivity.onResume]. */
    fun resumed(activity: ComponentActivity) = Updates.of(activity).resumed()

    /** Mounted once, inside content. */
    @Composable
    fun Prompt() = UpdatePrompt(Updates.of(LocalContext.current))

    /**
     * The menu entry that kicks a check now. [close] shuts the menu first.
     */
    @Composable
    fun MenuItem(close: () -> Unit) {
        // Read here because a CompositionLocal can only be read during composition, not inside the
        // onClick lambda.
        val context = LocalContext.current
        DropdownMenuItem(
            text = { Text(Words.t("upd_check_updates")) },
            modifier = Modifier.testTag("CheckUpdates"),
            leadingIcon = { Icon(Icons.Filled.CloudDownload, contentDescription = null) },
            onClick = {
                close()
                Updates.of(context).check(true)
            },
        )
    }

    /**
     * The current version, followed by a small "Check for updates" button next to it.
     */
    @Composable
    fun MeLine() {
        // Captured for the same reason as in [MenuItem].
        val context = LocalContext.current
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The installed version; the trailing middle dot separates it from the button.
            Text(
                Words.t("upd_app_version", Updates.of(context).current()) + " \u00b7",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Shares the "CheckUpdates" test tag with the menu entry, so a tag lookup matches
            // either when both are on screen.
            TextButton(
                modifier = Modifier.testTag("CheckUpdates"),
                onClick = { Updates.of(context).check(true) },
            ) { Text(Words.t("upd_check_updates")) }
        }
    }
}
