package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.WarningAmber

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand

// The receiving screens' own small parts: message bars, cards, empty states, facts, pickers and
// the coloured buttons.

/** A message bar: icon and colour by [kind], a title, an optional text, close and action. */
@Composable
fun RecvBar(
    kind: BarKind,
    title: String,
    text: String?,
    modifier: Modifier = Modifier,
    onClose: (() -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
) {
    val brand = LocalBrand.current
    val cs = MaterialTheme.colorScheme
    val (tint, icon) = when (kind) {
        BarKind.Info -> brand.brand to Icons.Filled.Info
        BarKind.Success -> brand.success to Icons.Filled.CheckCircle
        BarKind.Warning -> brand.warning to Icons.Filled.WarningAmber
        BarKind.Error -> brand.danger to Icons.Filled.ErrorOutline
    }
    // A light wash of the kind's colour keeps the text readable on either theme.
    Surface(modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium, color = tint.copy(alpha = 0.12f)) {
        Row(Modifier.padding(start = 12.dp, top = 10.dp, end = 4.dp, bottom = 10.dp), verticalAlignment = Alignment.Top) {
            Icon(icon, null, Modifier.padding(top = 2.dp).size(20.dp), tint = tint)
            Column(Modifier.weight(1f).padding(horizontal = 10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(title, style = MaterialTheme.typography.titleSmall, color = cs.onSurface)
                // A null or empty text leaves the bar at its title alone.
                if (!text.isNullOrEmpty()) {
                    Text(text, style = MaterialTheme.typography.bodyMedium, color = cs.onSurfaceVariant)
                }
                action?.invoke()
            }
            if (onClose != null) IconButton(onClick = onClose, Modifier.size(36.dp)) { CloseIcon20() }
        }
    }
}

/** A text action inside a [RecvBar]. */
@Composable
fun BarAction(icon: ImageVector, label: String, onClick: () -> Unit) {
    TextButton(onClick = onClick, contentPadding = PaddingValues(horizontal = 8.dp)) {
        Icon(icon, null, Modifier.size(18.dp))
        Text(label, Modifier.padding(start = 6.dp))
    }
}

/** The receiving screens' card: a low surface with the given inner padding. */
@Composable
fun RecvCard(modifier: Modifier, padding: PaddingValues, content: @Composable ColumnScope.() -> Unit) {
    Surface(modifier, shape = MaterialTheme.shapes.large, color = MaterialTheme.colorScheme.surfaceContainerLow) {
        Column(Modifier.padding(padding), content = content)
    }
}

/** A centred icon over a muted line, shown where a list has nothing yet. */
@Composable
fun EmptyState(text: String, icon: ImageVector, modifier: Modifier = Modifier, testTag: String? = null) {
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    Column(
        modifier.fillMaxWidth().padding(vertical = 32.dp).then(if (testTag != null) Modifier.testTag(testTag) else Modifier),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(icon, null, Modifier.size(40.dp), tint = muted)
        Text(text, style = MaterialTheme.typography.bodyLarge, color = muted, textAlign = TextAlign.Center)
    }
}

/** A section heading with its icon. */
@Composable
fun Heading(icon: ImageVector, text: String, modifier: Modifier = Modifier) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
        Text(text, Modifier.padding(start = 8.dp), style = MaterialTheme.typography.titleMedium)
    }
}

/** One labelled value: the label muted above, the value below. */
@Composable
fun Fact(label: String, value: String) {
    Column {
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
    }
}

/** A column title of the lines table. */
@Composable
fun ColumnHead(text: String, modifier: Modifier, textAlign: TextAlign) {
    Text(
        text, modifier, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = textAlign,
        style = MaterialTheme.typography.labelLarge, maxLines = 1, overflow = TextOverflow.Ellipsis,
    )
}

/** A button's words, looked up by key. */
@Composable
fun Label(key: String) {
    Text(Words.line(key))
}

/**
 * A read-only dropdown that picks one value of [options] (value, label). [open] gives the field its
 * floating label (the stacked layout has room for it); [compact] uses the smaller text.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> Choice(
    label: String,
    options: List<Pair<T, String>>,
    selected: T?,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    width: Modifier = Modifier,
    open: Boolean = true,
    enabled: Boolean = true,
    compact: Boolean = false,
    tag: String? = null,
) {
    var expanded by remember { mutableStateOf(false) }
    // A value not among the options shows as empty rather than as a raw id.
    val shown = options.firstOrNull { it.first == selected }?.second.orEmpty()
    ExposedDropdownMenuBox(expanded = expanded && enabled, onExpandedChange = { if (enabled) expanded = it }, modifier = modifier.then(width)) {
        OutlinedTextField(
            value = shown,
            onValueChange = {},
            readOnly = true,
            singleLine = true,
            enabled = enabled,
            label = if (open) ({ Text(label) }) else null,
            placeholder = if (open) null else ({ Text(label) }),
            textStyle = if (compact) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.bodyLarge,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, enabled)
                .then(if (tag != null) Modifier.testTag(tag) else Modifier),
        )
        ExposedDropdownMenu(expanded = expanded && enabled, onDismissRequest = { expanded = false }) {
            options.forEach { (value, text) ->
                DropdownMenuItem(
                    text = { Text(text) },
                    onClick = { expanded = false; onSelect(value) },
                    modifier = if (tag != null) Modifier.testTag("$tag-$value") else Modifier,
                )
            }
        }
    }
}

/** A text button in the danger colour, for removing and cancelling. */
@Composable
fun DangerTextButton(icon: ImageVector, label: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    TextButton(onClick, modifier, enabled, colors = ButtonDefaults.textButtonColors(contentColor = LocalBrand.current.danger)) {
        Icon(icon, null, Modifier.size(18.dp))
        Text(label, Modifier.padding(start = 6.dp))
    }
}

/** A filled button in the danger colour. */
@Composable
fun DangerButton(icon: ImageVector, label: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) =
    ToneButton(LocalBrand.current.danger, icon, label, onClick, modifier, enabled)

/** A filled button in the success colour. */
@Composable
fun SuccessButton(icon: ImageVector, label: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) =
    ToneButton(LocalBrand.current.success, icon, label, onClick, modifier, enabled)

@Composable
private fun ToneButton(tone: Color, icon: ImageVector, label: String, onClick: () -> Unit, modifier: Modifier, enabled: Boolean) {
    Button(onClick, modifier, enabled, colors = ButtonDefaults.buttonColors(containerColor = tone, contentColor = Color.White)) {
        Icon(icon, null, Modifier.size(18.dp))
        Text(label, Modifier.padding(start = 6.dp), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
