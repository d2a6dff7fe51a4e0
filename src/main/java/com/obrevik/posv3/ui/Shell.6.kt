package com.obrevik.posv3.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.Limits
import com.obrevik.posv3.AppUpdates
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.TextButton

@Composable
private fun ColumnScope.posTopBarMenuItems(
    session: Session,
    onPairing: (() -> Unit)?,
    onPairStart: (() -> Unit)?,
    onNavigate: (String) -> Unit,
    onLogout: () -> Unit,
    menuOpen: MutableState<Boolean>,
) {
    // Each entry closes the menu before running its action.
    @Composable fun MenuItem(
        text: @Composable () -> Unit,
        onClick: () -> Unit,
        leading: (@Composable () -> Unit)?,
        testTag: String? = null,
    ) {
        // The test tag is added only when given; the sign-out entry has none.
        DropdownMenuItem(
            text = text,
            onClick = { menuOpen.value = false; onClick() },
            leadingIcon = leading,
            modifier = if (testTag == null) Modifier else Modifier.testTag(testTag),
        )
    }
    // The person's name is a plain header above the entries and cannot be clicked.
    Text(
        session.person.name,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
    )
    HorizontalDivider()
    // A null callback hides the entry, so callers choose which entries appear by what they pass.
    onPairing?.let {
        MenuItem(
            { Text(Words.t("free_offer_menu")) }, it,
            { Icon(Icons.Default.Tune, null) }, testTag = "FreeStartOffer",
        )
    }
    onPairStart?.let {
        MenuItem(
            { Text(Words.t("pair_start")) }, it,
            { Icon(Icons.Default.Devices, null) }, testTag = "PairStart"
        )
    }
    if (mayRefer(session)) {
        MenuItem(
            { Text(Words.t("tab_referrals")) },
            { onNavigate("refer") },
            { Icon(Icons.Default.Share, null) }, testTag = "ReferMenu",
        )
    }
    // This entry is not built with the local MenuItem, so it gets its own callback to close the
    // menu.
    AppUpdates.MenuItem { menuOpen.value = false }
    MenuItem(
        { Text(Words.t("sign_out")) }, onLogout, { Icon(Icons.AutoMirrored.Filled.Logout, null) }
    )
}

@Composable
private fun FreeLimitsDialogText(limitsState: MutableState<Limits?>) {
    val limits = limitsState.value
    // Scrolls so a long limits text stays reachable inside the dialog.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
    ) {
        // While limits are still null, a generic welcome text is shown in their place.
        if (limits != null) FreeLimitsBody(limits) else Text(Words.t("free_welcome_device"))
    }
}

@Composable
private fun FreeChipOkButton(freeChipOpen: MutableState<Boolean>) {
    // Only closes the dialog; it changes no other state.
    TextButton(
        onClick = { freeChipOpen.value = false },
        modifier = Modifier.testTag("FreeChipOk"),
    ) {
        Text(Words.t("ok"))
    }
}

@Composable
private fun DialogCloseButton(dialogOpen: MutableState<Boolean>) {
    TextButton(onClick = { dialogOpen.value = false }) {
        Text(Words.t("close"))
    }
}
