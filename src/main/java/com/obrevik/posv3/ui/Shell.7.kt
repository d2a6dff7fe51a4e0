package com.obrevik.posv3.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.AppUpdates
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.TextButton

/**
 * Each nullable callback decides whether its button is shown: null hides the entry along with its
 * spacer. onAccount defaults to a no-op, so the referral button does nothing unless a handler is
 * passed.
 */
@Composable
private fun MePage(
    session: Session,
    onSignOut: () -> Unit,
    onPair: (() -> Unit)?,
    onStartFree: (() -> Unit)? = null,
    onAccount: (String) -> Unit = {},
) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(24.dp))
        Avatar(session.person.name, size = 88)
        Spacer(Modifier.height(12.dp))
        Text(session.person.name, style = MaterialTheme.typography.headlineSmall)
        // The headline above shows the person's name; this line fills the translated text with
        // session.info.name instead.
        Text(Words.t("nav_signed_in_as", session.info.name),
            color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(24.dp))
        FilledTonalButton(onSignOut) { Text(Words.t("nav_signout")) }
        // The spacer sits inside the let, so a hidden offer leaves no extra gap.
        onStartFree?.let { go ->
            Spacer(Modifier.height(8.dp))
            TextButton(go, Modifier.testTag("FreeStartOffer")) { Text(Words.t("tile_start_free")) }
        }
        // Entry to the referral screen, shown only when the session may refer.
        if (mayRefer(session)) {
            Spacer(Modifier.height(8.dp))
            // The referral screen is requested by the key "refer", so onAccount must handle that
            // exact string.
            TextButton({ onAccount("refer") }, Modifier.testTag("ReferMenu")) {
                Text(Words.t("menu_refer"))
            }
        }
        onPair?.let {
            Spacer(Modifier.height(8.dp))
            TextButton(it, Modifier.testTag("PairStart")) { Text(Words.t("pair_open_settings")) }
        }
        Spacer(Modifier.height(16.dp))
        AppUpdates.MeLine()
    }
}

@Composable
private fun NoModules() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            Words.t("modules_none"),
            modifier = Modifier.padding(24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
