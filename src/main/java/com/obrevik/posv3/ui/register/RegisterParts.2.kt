package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.IconButton

// Content of the message bar: an icon, a title and body text, an optional
// action row, and an optional close button.
@Composable
private fun messageBarContent(
    icon: ImageVector,
    iconTint: Color,
    contentColor: Color,
    title: String,
    body: String,
    action: (@Composable () -> Unit)?,
    onClose: (() -> Unit)?,
) {
    // With a close button the end padding drops to 4dp, since the button's own 4dp start padding
    // and 40dp box already space it from the edge.
    Row(
        modifier = Modifier
            .padding(start = 16.dp, end = if (onClose != null) 4.dp else 16.dp, top = 12.dp, bottom = 12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            icon,
            contentDescription = null,
            tint = iconTint,
            modifier = Modifier.padding(top = 1.dp).size(22.dp),
        )
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the text whatever width the icon and close button leave, keeping the
        // button at the end.
        Column(Modifier.weight(1f).padding(top = 2.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // An empty title or body is skipped entirely, so spacedBy adds no blank 2dp gap for
            // it.
            if (title.isNotEmpty()) {
                Text(title, color = contentColor, style = MaterialTheme.typography.titleSmall)
            }
            if (body.isNotEmpty()) {
                Text(body, color = contentColor, style = MaterialTheme.typography.bodyMedium)
            }
            if (action != null) Row(modifier = Modifier.padding(top = 4.dp)) { action() }
        }
        if (onClose != null) {
            IconButton(
                onClick = onClose,
                modifier = Modifier.padding(start = 4.dp).size(40.dp)
            ) {
                // Only the close icon is described; the leading icon is decorative.
                Icon(
                    Icons.Filled.Close,
                    contentDescription = Words.t("close"),
                    tint = contentColor,
                    modifier = Modifier.size(20.dp)
                )
            }
        }
    }
}
