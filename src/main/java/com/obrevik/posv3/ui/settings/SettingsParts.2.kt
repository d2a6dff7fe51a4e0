package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SettingsChecks
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.common.Appearing
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.ToneColors

/**
 * Checks card body: a status row (icon, title and, when there are items, an
 * expand/collapse toggle), the optional summary text, and the check list that
 * appears while the card is expanded.
 */
@Composable
fun checksCardContent(checks : SettingsChecks, expanded : Boolean, colors : ToneColors, checksExpanded : MutableState<Boolean>, actions : SettingsActions, brand : Brand) {
  Column(
    Modifier.padding(start = 16.dp, top = 8.dp, end = 4.dp, bottom = 12.dp),
    verticalArrangement = Arrangement.spacedBy(6.dp)
  ) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      // The icon follows `expanded`, while the toggle and the list follow `checksExpanded`; these
      // are separate inputs.
      Icon(
        if (expanded) Icons.Filled.CheckCircle else Icons.Filled.Warning,
        contentDescription = null,
        modifier = Modifier.size(22.dp),
        tint = colors.icon
      )
      Spacer(Modifier.width(10.dp))
      // Weight 1 gives the title the free width and pushes the toggle to the row's end.
      Text(
        checks.title,
        Modifier.weight(1f).padding(vertical = 8.dp).testTag("SettingsBadge"),
        style = MaterialTheme.typography.titleSmall
      )
      // With no items there is no toggle, so nothing in this card can change `checksExpanded`. The
      // list still shows if it is already true.
      if (checks.items.isNotEmpty()) {
        IconButton(
          onClick = { checksExpanded.value = !checksExpanded.value },
          modifier = Modifier.testTag("SettingsChecksToggle")
        ) {
          Icon(
            if (checksExpanded.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            Words.t(if (checksExpanded.value) "settings_checks_hide" else "settings_checks_show")
          )
        }
      }
    }
    // Skipping empty text avoids an extra 6dp gap from `spacedBy`.
    if (checks.text.isNotEmpty()) {
      Text(
        checks.text,
        Modifier.padding(end = 12.dp),
        style = MaterialTheme.typography.bodySmall
      )
    }
    Appearing(checksExpanded.value) {
      checksAppearingContent(checks, actions, brand)
    }
  }
}
