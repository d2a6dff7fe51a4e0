package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.CashMoveLine
import com.obrevik.posv3.ui.LocalBrand

/** Label and value on one row, merged into a single accessibility node; the value may carry a test tag. */
@Composable
fun FigureLine(label: String, value: String, tag: String? = null, strong: Boolean = false) {
    val b = LocalBrand.current
    val weight = if (strong) FontWeight.SemiBold else FontWeight.Normal
    // The empty semantics block only sets mergeDescendants, so label and value are focused and
    // read as one node.
    Row(Modifier.fillMaxWidth().semantics(mergeDescendants = true) {},
        verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f gives the label all width the value doesn't need, keeping the value flush
        // right.
        Text(label, Modifier.weight(1f).padding(end = 12.dp), color = b.ink, fontWeight = weight,
            style = MaterialTheme.typography.bodyMedium)
        Text(value, modifier = if (tag != null) Modifier.testTag(tag) else Modifier, color = b.ink, fontWeight = weight,
            textAlign = TextAlign.End, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun Heading(text: String) {
    val b = LocalBrand.current
    Text(text, Modifier.padding(top = 6.dp), color = b.ink, fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodyMedium)
}

/** Reads aloud as detail + amount; voided entries are marked in the detail and struck through. */
@Composable
fun MoveLine(move: CashMoveLine, tag: String) {
    val b = LocalBrand.current
    // Empty fields, including an empty translation of reasonKey, are dropped before joining, so no
    // doubled " · " separators appear.
    val detail = listOf(move.timeText, move.person, l(move.reasonKey), move.note)
        .filter { it.isNotEmpty() }.joinToString(" · ") +
        (if (move.voided) " · " + l("rpos_cashups_drawer_voided") else "")
    // The content description replaces the merged child texts, so TalkBack reads "detail: amount"
    // once. The strike-through is never spoken, which is why voided entries also carry the word in
    // the detail.
    Row(Modifier.fillMaxWidth().padding(start = 18.dp)
        .semantics(mergeDescendants = true) { contentDescription = detail + ": " + move.amountText },
        verticalAlignment = Alignment.Top) {
        Text(detail, Modifier.weight(1f).padding(end = 12.dp), color = b.muted,
            style = MaterialTheme.typography.bodySmall)
        Text(move.amountText, modifier = Modifier.testTag(tag),
            color = b.muted, textAlign = TextAlign.End,
            textDecoration = if (move.voided) TextDecoration.LineThrough else null,
            style = MaterialTheme.typography.bodySmall)
    }
}
