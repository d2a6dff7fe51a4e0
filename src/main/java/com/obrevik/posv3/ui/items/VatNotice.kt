/*
 * Renders the VAT-exemption notice card for the item editor, along with the exemption pill used in
 * its header. VatNotice reads the notice held in the editor state and picks a card tone from its
 * mode string. It then lays out one of four bodies: the suggest body uses Head and Facts, and the
 * ask body uses Head and two Choice rows. Choice writes the operator's pick straight into
 * e.vatChoice, while every button only invokes a VatActions lambda, so the real state change
 * happens in the caller. The shared e.vatBusy flag disables all buttons and choices at once, and
 * all visible text comes from ModuleWords keys through t.
 */
package com.obrevik.posv3.ui.items

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.VatExemptEntry
import com.obrevik.pos.core.VatExemptNotice
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.Button
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.common.toneColors

/**
 * The VAT-exempt notice shown inside the item editor. Depending on the
 * notice mode it suggests the exemption ("suggest"), asks how to proceed
 * after a change ("ask"), or shows a recorded decision ("dismissed",
 * "exempted").
 *
 * Renders nothing when `e.vat` is null.
 */

private fun t(key: String): String = ModuleWords.l(key)
/**
 * The vararg form passes its arguments on to ModuleWords.l to fill the looked-up text; for
 * example, t("rpos_vat_exempt_source", rmc, letter) fills two slots, while the overload above
 * covers keys with nothing to fill.
 */
private fun t(key: String, vararg args: String): String =
    ModuleWords.l(key, *args)

/**
 * The "VAT-EXEMPT" pill: a dot and the word, with a tooltip. [onTone] flips
 * the fill to the surface colour for placing the chip on top of a filled card.
 */
@Composable
fun VatChip(modifier: Modifier = Modifier, tag: String? = null, onTone: Boolean = false) {
    // The brand supplies the dot colour, which stays brand.warning even when onTone swaps the
    // pill's fill.
    val brand = LocalBrand.current
    // The warning tone gives both the fill and the content colour, and onTone replaces only the
    // fill.
    val tone = toneColors(BarTone.Warning)
    // The label is read once so the tooltip and the spoken description use the same text.
    val label = t("rpos_vat_exempt_chip_title")
    // The tooltip is anchored above the pill, and its state is remembered so it survives
    // recomposition.
    TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(TooltipAnchorPosition.Above),
        tooltip = { PlainTooltip { Text(label) } },
        state = rememberTooltipState(),
    ) {
        // The test tag is added only when one is given; the content description joins the chip
        // word and the title, so a screen reader hears both even though the pill shows only the
        // chip word.
        Surface(
            modifier = modifier.then(if (tag != null) Modifier.testTag(tag) else Modifier)
                .semantics { contentDescription = "${t("rpos_vat_exempt_chip")}. $label" },
            shape = CircleShape,
            color = if (onTone) MaterialTheme.colorScheme.surface else tone.container,
            contentColor = tone.content,
        ) {
            Row(
                modifier = Modifier.padding(start = 8.dp, end = 10.dp, top = 2.dp, bottom = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A 6 dp dot is painted as a filled circle in front of the word.
                Box(modifier = Modifier.size(6.dp).background(brand.warning, CircleShape))
                // The word is kept to one ellipsised line so a long translation cannot make the
                // pill taller.
                Text(
                    t("rpos_vat_exempt_chip"),
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** One fact line: generic, strength and form, then the group and entry number. */
fun entryWords(e: VatExemptEntry): String =
    ("${e.generic} · ${e.strength}" + (if (e.form.isNotEmpty()) " · ${e.form}" else "")).trim() +
        " (${t(e.groupKey)}, ${t("rpos_vat_exempt_entry_no", "${e.section}.${e.no}")})"

/**
 * Draws the notice card for the editor's current exemption state, with the body chosen by
 * vat.mode. A mode other than the four handled still draws the padded card with the warning tone,
 * but leaves it empty.
 */
@Composable
fun VatNotice(e: ItemEditorState, actions: VatActions) {
    // With no notice in the state, the function returns before composing anything, not even the
    // card.
    val vat = e.vat ?: return
    val brand = LocalBrand.current
    // A recorded exemption uses the success tone, a dismissal no tone,
    // every other mode the warning tone.
    val tone = when (vat.mode) {
        "exempted" -> toneColors(BarTone.Success)
        "dismissed" -> null
        else -> toneColors(BarTone.Warning)
    }
    // When there is no tone, as for a dismissal, the card falls back to the theme's high surface
    // container with onSurface content.
    val card = tone?.container ?: MaterialTheme.colorScheme.surfaceContainerHigh
    val onCard = tone?.content ?: MaterialTheme.colorScheme.onSurface
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("VatExemptNotice")
            .semantics { contentDescription = t("rpos_vat_exempt_chip") },
        shape = MaterialTheme.shapes.large,
        color = card,
        contentColor = onCard,
    ) {
        // Secondary text uses the card's own content colour at 78% alpha, so it stays readable on
        // any of the three fills.
        val muted = onCard.copy(alpha = 0.78f)
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The mode is matched as an exact string, and an unrecognised value leaves this column
            // empty.
            when (vat.mode) {
                "suggest" -> {
                    // What matched, what would change, the source, the hint,
                    // then the buttons.
                    Head(t("rpos_vat_exempt_title"))
                    Text(t("rpos_vat_exempt_law"), style = MaterialTheme.typography.bodyMedium)

                    // Facts receives the whole notice and uses the muted colour for its labels and
                    // side notes.
                    Facts(vat, muted)

                    Text(
                        t("rpos_vat_exempt_hint"),
                        style = MaterialTheme.typography.bodySmall,
                        color = muted,
                    )
                    // When canChange is false, the buttons are replaced by the single line from
                    // the rpos_vat_exempt_linked key.
                    if (vat.canChange) {
                        // FlowRow lets the two buttons wrap onto a second row on narrow screens.
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            // The primary button calls actions.ask rather than applying anything;
                            // the committing actions.make is offered only in the ask body.
                            Button(
                                onClick = actions.ask,
                                enabled = !e.vatBusy,
                                modifier = Modifier.testTag("VatGo"),
                            ) { Text(t("rpos_vat_exempt_go")) }
                            // Like every control on the card, dismiss is disabled while vatBusy is
                            // set, so a second request cannot start mid-change.
                            TextButton(
                                onClick = actions.dismiss,
                                enabled = !e.vatBusy,
                                modifier = Modifier.testTag("VatNo"),
                            ) { Text(t("rpos_vat_exempt_no")) }
                        }
                    } else {
                        Text(
                            t("rpos_vat_exempt_linked"),
                            style = MaterialTheme.typography.bodySmall,
                            color = muted,
                        )
                    }
                }

                "ask" -> {
                    // The operator picks KEEP or LOWER; the footer states what
                    // the change does and that nothing is saved yet.
                    Head(t("rpos_vat_exempt_ask_title"))
                    // Keep is always offered, and its note follows the same inside/on-top rule as
                    // the current-price fact: for example, with inside 0 it shows onTopText
                    // instead of insideText.
                    Choice(
                        e = e,
                        value = "keep",
                        title = t("rpos_vat_exempt_keep", vat.priceText),
                        note = if (vat.inside > 0L)
                            t("rpos_vat_exempt_keep_inside", vat.insideText)
                        else
                            t("rpos_vat_exempt_keep_on_top", vat.onTopText),
                        tag = "VatKeep",
                    )
                    // Lower is offered only when VAT sits inside the price; with inside 0, Keep is
                    // the only row.
                    if (vat.inside > 0L) {
                        Choice(
                            e = e,
                            value = "lower",
                            title = t("rpos_vat_exempt_lower", vat.lowerText),
                            note = t("rpos_vat_exempt_lower_inside", vat.insideText),
                            tag = "VatLower",
                        )
                    }
                    // Errors arrive as a text key, and an empty key hides the error line
                    // altogether.
                    if (vat.errorKey.isNotEmpty()) {
                        Text(
                            t(vat.errorKey),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.error,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.testTag("VatError"),
                        )
                    }
                    // When destinationTax is true, the footer names vat.category; otherwise it
                    // uses the generic taxes wording. The unsaved sentence is always appended
                    // after a space.
                    Text(
                        (if (vat.destinationTax) t("rpos_vat_exempt_does_category", vat.category) else t("rpos_vat_exempt_does_taxes")) + " " +
                            t("rpos_vat_exempt_unsaved"),
                        style = MaterialTheme.typography.bodySmall,
                        color = muted,
                    )
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // The make button is gated only by vatBusy, not by whether a choice is
                        // selected.
                        Button(
                            onClick = actions.make,
                            enabled = !e.vatBusy,
                            modifier = Modifier.testTag("VatMake"),
                        ) { Text(t("rpos_vat_exempt_go")) }
                        // Cancel calls actions.cancel and is disabled under the same busy rule.
                        TextButton(
                            onClick = actions.cancel,
                            enabled = !e.vatBusy,
                            modifier = Modifier.testTag("VatCancel"),
                        ) { Text(t("rpos_vat_exempt_cancel")) }
                    }
                }

                "dismissed" -> {
                    // Who dismissed the suggestion and when; restorable when
                    // the notice can still be changed.
                    Text(
                        t("rpos_vat_exempt_dismissed", vat.who, vat.changedAt),
                        style = MaterialTheme.typography.bodyMedium,
                        color = brand.muted,
                        modifier = Modifier.testTag("VatDismissedLine"),
                    )
                    // Restore appears only when the notice can still be changed; otherwise just
                    // the dismissal line shows.
                    if (vat.canChange) {
                        TextButton(
                            onClick = actions.restore,
                            enabled = !e.vatBusy,
                            modifier = Modifier.testTag("VatRestore"),
                        ) { Text(t("rpos_vat_exempt_restore")) }
                    }
                }

                "exempted" -> {
                    // The recorded entry and source, who recorded it and when.
                    Row(verticalAlignment = Alignment.Top) {
                        // The icon is decorative, so it has a null description and the line beside
                        // it carries the meaning; its tint comes from the success tone chosen
                        // above for this mode.
                        Icon(
                            Icons.Filled.CheckCircle,
                            contentDescription = null,
                            tint = tone?.icon ?: brand.success,
                            modifier = Modifier.padding(top = 1.dp).size(20.dp),
                        )
                        // A fixed 10 dp gap separates the icon from the text.
                        Spacer(Modifier.width(10.dp))
                        // The four arguments fill the text in this order: recorded entry, recorded
                        // source, who, and when.
                        Text(
                            t(
                                "rpos_vat_exempt_exempted",
                                vat.recordedEntry, vat.recordedSource, vat.who, vat.changedAt,
                            ),
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.testTag("VatExemptedLine"),
                        )
                    }
                }

                else -> {}
            }
        }
    }
}

/**
 * Builds the suggest and ask header: the pill next to a heading. The pill is drawn with onTone
 * true, so it takes the surface colour and stands out on the filled card. Because it is a FlowRow,
 * the title drops below the pill when the row is too narrow.
 */
@Composable
private fun Head(title: String) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        VatChip(tag = "VatChip", onTone = true)
        // Heading semantics let screen-reader users jump straight to the notice's title.
        Text(
            title,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.testTag("VatTitle").semantics { heading() },
        )
    }
}

/**
 * Builds three labelled rows, covering the matched entries, the source list with an optional link,
 * and the current price with its VAT.
 */
@Composable
private fun Facts(notice: VatExemptNotice, muted: Color) {
    // The context is captured during composition because the link's onClick runs later, outside
    // composition, where LocalContext cannot be read.
    val ctx = LocalContext.current
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Which entries matched: up to two, then a count of the rest, and a
        // note when the match is on the generic name only.
        Fact(t("rpos_vat_exempt_matched"), muted) {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.testTag("VatMatches")) {
                // At most two entries are written out; with five entries, two lines appear and the
                // next line reports a count of 3.
                notice.entries.take(2).forEach { entry ->
                    Text(entryWords(entry), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                }
                if (notice.entries.size > 2) {
                    Text(
                        t("rpos_vat_exempt_more_entries", (notice.entries.size - 2).toString()),
                        style = MaterialTheme.typography.bodySmall,
                        color = muted,
                    )
                }
                // The generic-only note depends on an exact match of level to "generic".
                if (notice.level == "generic") {
                    Text(
                        t("rpos_vat_exempt_no_strength"),
                        style = MaterialTheme.typography.bodySmall,
                        color = muted,
                    )
                }
            }
        }
        // WHICH LIST: rmc + letter; the link only when a URL is present.
        Fact(t("rpos_vat_exempt_list"), muted) {
            Column(verticalArrangement = Arrangement.Top) {
                // The rmc and the letter are filled into the source text in that order.
                Text(t("rpos_vat_exempt_source", notice.sourceRmc, notice.sourceLetter), style = MaterialTheme.typography.bodyMedium)
                // An empty listUrl hides the link button entirely.
                if (notice.listUrl.isNotEmpty()) {
                    // Zero horizontal padding keeps the link text aligned with the source line
                    // above it.
                    TextButton(
                        onClick = {
                            runCatching {
                                // runCatching absorbs any failure to start the viewer, for example
                                // when no app handles the link, so the tap does nothing rather
                                // than crashing the editor.
                                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(notice.listUrl)))
                            }
                        },
                        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 4.dp),
                        modifier = Modifier.testTag("VatListLink"),
                    ) { Text(t("rpos_vat_exempt_open_list")) }
                }
            }
        }
        // The current price and its VAT, inside the price or on top of it.
        Fact(t("rpos_vat_exempt_now"), muted) {
            // The inside/on-top choice matches the Keep row: any positive inside amount selects
            // the inside wording.
            val line = if (notice.inside > 0L)
                t("rpos_vat_exempt_now_inside", notice.priceText, notice.insideText)
            else
                t("rpos_vat_exempt_now_on_top", notice.priceText, notice.onTopText)
            Text(line, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.testTag("VatNow"))
        }
    }
}

/**
 * Lays out one fact as a fixed 92 dp label column with the value beside it.
 */
@Composable
private fun Fact(label: String, muted: Color, value: @Composable () -> Unit) {
    Row(verticalAlignment = Alignment.Top) {
        // The 1 dp top padding nudges the label down toward the value's first line, since the two
        // use different text styles.
        Text(
            label,
            style = MaterialTheme.typography.labelLarge,
            color = muted,
            modifier = Modifier.width(92.dp).padding(top = 1.dp),
        )
        // weight(1f) gives the value all the remaining width, so long values wrap within their own
        // column.
        Box(Modifier.weight(1f)) { value() }
    }
}

/**
 * Builds one whole-row radio option. A tap anywhere writes value into e.vatChoice, so the
 * highlight moves only if reading vatChoice triggers recomposition of this row.
 */
@Composable
private fun Choice(
    e: ItemEditorState,
    value: String,
    title: String,
    note: String,
    tag: String,
) {
    // A row counts as selected only when vatChoice equals its value string exactly, so no row is
    // highlighted when the choice matches neither value.
    val selected = e.vatChoice == value
    // Selected rows switch to the secondary container and its matching content colour.
    val container = if (selected) MaterialTheme.colorScheme.secondaryContainer
        else MaterialTheme.colorScheme.surfaceContainerHigh
    val content = if (selected) MaterialTheme.colorScheme.onSecondaryContainer
        else MaterialTheme.colorScheme.onSurface
    // The selectable modifier gives the row the radio-button role and turns it off while vatBusy
    // is set, just like the buttons.
    Surface(
        shape = MaterialTheme.shapes.medium,
        color = container,
        contentColor = content,
        modifier = Modifier.fillMaxWidth()
            .selectable(
                selected = selected,
                onClick = { e.vatChoice = value },
                role = Role.RadioButton,
                enabled = !e.vatBusy,
            )
            .testTag(tag),
    ) {
        Row(
            modifier = Modifier.padding(start = 4.dp, end = 12.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // onClick is null so the radio itself is not a separate tap target; the row's
            // selectable handles both taps and semantics.
            RadioButton(selected = selected, onClick = null, modifier = Modifier.padding(horizontal = 8.dp))
            // The text column takes the width left after the radio, holding the title above its
            // note.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(title, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                Text(note, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
