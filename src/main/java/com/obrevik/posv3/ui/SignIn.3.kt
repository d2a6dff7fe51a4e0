package com.obrevik.posv3.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.TextButton

// Banner shown while signed in to a test shop, with optional pair / start-free actions.
@Composable
fun TestShopBanner(onPair: (() -> Unit)? = null, onStartFree: (() -> Unit)? = null) {
    val colors = LocalBrand.current
    val cardColor = if (colors.dark) Color(0xFF3B2A12) else Color(0xFFFFFBEB)
    Surface(modifier = Modifier.fillMaxWidth(), color = cardColor) {
        BoxWithConstraints {
            // This measures the width given to the banner, not the screen, so the layout can
            // switch inside narrow containers.
            val narrowBanner = maxWidth < 600.dp
            val hasActions = onPair != null || onStartFree != null
            // Built once so both layouts show the same buttons in the same order, start-free
            // before pair.
            val actions = @Composable {
                if (onStartFree != null) {
                    TextButton(
                        onClick = onStartFree,
                        modifier = Modifier.testTag("FreeStartOffer"),
                    ) { Text(Words.t("test_shop_banner_start_real")) }
                }
                if (onPair != null) {
                    TextButton(
                        onClick = onPair,
                        modifier = Modifier.testTag("PairStart"),
                    ) { Text(Words.t("test_shop_banner_pair")) }
                }
            }
            Column {
                // The bottom padding drops to zero when a second action row follows, so the
                // buttons sit close under the text.
                Row(
                    Modifier
                        .padding(
                            start = 16.dp,
                            top = 4.dp,
                            end = 8.dp,
                            bottom = if (narrowBanner && hasActions) 0.dp else 4.dp,
                        )
                        .heightIn(min = 40.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // No content description, because the text beside it carries the message.
                    Icon(Icons.Outlined.Info, null, Modifier.size(18.dp), tint = colors.warning)
                    Spacer(Modifier.width(8.dp))
                    // The weight lets the text take the leftover width and wrap, keeping the
                    // inline actions at the end.
                    Text(
                        Words.t("test_shop_banner"),
                        Modifier.weight(1f),
                        color = colors.ink,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // These conditions and the narrow-row condition below are mutually exclusive,
                    // so the buttons and their test tags appear only once.
                    if (hasActions && !narrowBanner) {
                        Spacer(Modifier.width(8.dp))
                        actions()
                    }
                }
                // On narrow screens the actions get their own row, aligned to the end.
                if (hasActions && narrowBanner) {
                    Row(
                        Modifier.align(Alignment.End).padding(end = 8.dp),
                        verticalAlignment = Alignment.Top,
                    ) { actions() }
                }
            }
        }
    }
}
