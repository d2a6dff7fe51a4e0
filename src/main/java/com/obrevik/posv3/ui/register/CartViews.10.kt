package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words

@Composable
fun UnderRow(model: RegisterModel, row: LineInputs, enabled: Boolean, modifier: Modifier) {
    val line = row.source
    Column(
        modifier = modifier.padding(top = 4.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // An empty description falls back to the translated placeholder. The test tag carries the
        // line number so each cart line's description stays separately addressable.
        Text(
            text = line.description.ifEmpty { Words.t("no_description") },
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.testTag("LineDescription${line.line}"),
        )
        // The serial row appears only for serialized lines; other lines show just the description.
        if (line.isSerialized) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Caption(Words.t("serial"))
                Spacer(Modifier.width(8.dp))
                // The field's tag is the translated word, so it changes with language. Done saves
                // the row; back calls leftLineField.
                SmallField(
                    value = row.serial,
                    modifier = Modifier.width(180.dp),
                    enabled = enabled,
                    align = TextAlign.Start,
                    keyboard = KeyboardType.Ascii,
                    tag = Words.t("serial"),
                    onDone = { model.saveLine(row, null) },
                    onBack = { model.leftLineField(row) },
                )
            }
        }
    }
}
