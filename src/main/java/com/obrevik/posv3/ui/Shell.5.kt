package com.obrevik.posv3.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.Limits
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.AssistChip
import com.obrevik.posv3.ui.common.IconButton

/**
 * Reading .value during composition makes the calling composable recompose when that state
 * changes.
 */
private fun readSubtitle(state: MutableState<String>): String = state.value

private fun readTitle(state: MutableState<String>): String = state.value

private fun readFlagA(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagA(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlagC(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagC(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlagB(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagB(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readLimits(state: MutableState<Limits>): Limits = state.value

@Composable
fun posTopBarIconSlot(onClick: (() -> Unit)?) {
    // With no handler, the slot renders nothing at all.
    if (onClick != null) {
        IconButton(onClick = onClick) {
            androidx.compose.material3.Icon(Phosphor.List, null)
        }
    }
}

@Composable
fun posTopBarTitleColumn(
    title: String,
    titleState: MutableState<String>,
    subtitleState: MutableState<String>,
) {
    Column(
        Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        androidx.compose.material3.Text(
            text = title,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis
        )
        // Both values are joined even when empty, so "Main" and "" render as "Main · ".
        androidx.compose.material3.Text(
            text = readTitle(titleState) + " · " + readSubtitle(subtitleState),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
fun RowScope.posTopBarActions(
    session: Session,
    onMenuClick: (() -> Unit)?,
    titleState: MutableState<String>,
    flagAState: MutableState<Boolean>,
    flagBState: MutableState<Boolean>,
    onPersonClick: (() -> Unit)?,
    menuState: MutableState<Boolean>,
    onFreeClick: (() -> Unit)?,
    onTestClick: (() -> Unit)?,
    onSearch: ((String) -> Unit)?,
    onSwitch: (() -> Unit)?
) {
    // Only one status item shows: a sync service wins, then test shop, then free. A device that is
    // both test shop and free shows only the Test mode chip.
    val service = session.sync
    if (service != null) {
        SyncBadgeButton(service, readTitle(titleState), onMenuClick != null)
    } else if (session.device.testShop) {
        // The chip only sets flag A to true. Nothing in this file resets it.
        AssistChip(
            onClick = { writeFlagA(flagAState, true) },
            leadingIcon = { androidx.compose.material3.Icon(Phosphor.Sparkle, null) },
            label = { androidx.compose.material3.Text("Test mode") },
        )
    } else if (session.device.free) {
        AssistChip(
            onClick = { writeFlagB(flagBState, true) },
            leadingIcon = { androidx.compose.material3.Icon(Phosphor.Gift, null) },
            label = { androidx.compose.material3.Text("Free") },
            modifier = Modifier.testTag("FreeChip"),
        )
    }
    Spacer(Modifier.width(8.dp))
    // The Box anchors the dropdown to the avatar's position.
    Box {
        // Without a person handler the avatar opens the built-in person menu.
        IconButton(onClick = onPersonClick ?: { writeFlagC(menuState, true) }, modifier = Modifier.testTag("PersonMenu")) {
            Avatar(session.person.name, 32)
        }
        // The menu is opened here only when onPersonClick is null. Dismissing always resets
        // menuState to false.
        androidx.compose.material3.DropdownMenu(
            expanded = readFlagC(menuState),
            onDismissRequest = { writeFlagC(menuState, false) }
        ) {
            posTopBarPersonMenu(session, onFreeClick, onTestClick, onSearch, onSwitch, menuState, this)
        }
    }
}
