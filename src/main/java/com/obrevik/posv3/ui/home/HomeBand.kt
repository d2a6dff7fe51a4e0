/*
 * Builds the home screen's personal card band. ForYou picks which of the checklist, training and
 * refer cards to show from the screen data, the device and the model's hidden set. It groups them
 * into rows and draws each card through Checklist or the shared Promo card. Card state lives in
 * HomeModel: the checklist toggle flips model.checklistOpen, which ForYou reads on recomposition
 * to give an open checklist its own row, and Promo calls hideCard and openOwn, falling back to the
 * office page. BesideOrUnder is a custom layout that puts a trailing control beside or under its
 * main content and reports intrinsic heights, so equal-height rows can size to it.
 */
package com.obrevik.posv3.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.HomeCheckLine
import com.obrevik.pos.core.HomeScreen
import com.obrevik.pos.core.HomeTraining
import com.obrevik.posv3.ui.AppModules
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.OfficeOwnPages
import com.obrevik.posv3.ui.Sinag
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.common.openOfficePage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// The home "For You" band: checklist, training and refer cards laid out in
// rows of `columns`.

@Composable internal fun ForYou(model: HomeModel, screen: HomeScreen, columns: Int) {
    // Card ids in display order. The checklist is checked first, so it always leads when present.
    // A device marked free never gets training or refer, and a card id found in model.hidden is
    // left out.
    val dev = model.session.device
    val on = ArrayList<String>()
    if (screen.checklist.isNotEmpty()) on.add("checklist")
    if (!dev.free && screen.training != null && "training" !in model.hidden) on.add("training")
    if (!dev.free && screen.refer && "refer" !in model.hidden) on.add("refer")
    // With no card to show, the band draws nothing, not even its heading.
    if (on.isEmpty()) return

    // An open checklist takes a row of its own; the other cards fill rows of
    // `columns`.
    val rows = ArrayList<List<String>>()
    // run collects the current partial row. It is flushed when it reaches `columns` cards or when
    // an open checklist needs a row alone.
    var run = ArrayList<String>()
    for (c in on) {
        if (c == "checklist" && model.checklistOpen) {
            // The if guards only the first statement; the checklist's own row and the fresh run
            // always follow. Since the checklist leads `on`, run is empty here. Example with
            // columns 2 and all three cards: open gives rows [checklist] and [training, refer];
            // closed gives [checklist, training] and [refer].
            if (run.isNotEmpty()) rows.add(run); rows.add(listOf(c)); run = ArrayList()
        } else {
            run.add(c)
            if (run.size == columns) { rows.add(run); run = ArrayList() }
        }
    }
    // Flushes the leftover partial row, such as the lone refer card in the closed example above.
    if (run.isNotEmpty()) rows.add(run)

    // One lookup serves as both the visible heading and the column's content description.
    val forYou = HomeWords.l("rpos_home_for_you")
    Column(
        Modifier.fillMaxWidth().animateContentSize(Motion.enter(220)).testTag("HomeForYou")
            .semantics { contentDescription = forYou },
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            forYou,
            Modifier.padding(top = 4.dp).semantics { heading() },
            color = LocalBrand.current.ink, style = MaterialTheme.typography.titleMedium,
        )
        for (c in rows) {
            // Only this row skips the padding spacers, so the open checklist's single weight-1 box
            // takes the whole width.
            val spans = c.size == 1 && c[0] == "checklist" && model.checklistOpen
            // Equal-height cards, top-aligned.
            Row(Modifier.fillMaxWidth().height(IntrinsicSize.Max), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each box takes an equal weight share and fills the row height that
                // IntrinsicSize.Max sets by asking every card for its max intrinsic height.
                // BesideOrUnder answers that query for the checklist's header.
                for (id in c) Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                    // screen.training is read again here, so the let handles it as nullable. Any
                    // id other than checklist and training is drawn as the refer card.
                    when (id) {
                        "checklist" -> Checklist(model, screen)
                        "training" -> screen.training?.let { t -> Training(model, t) }
                        else -> Refer(model, screen.referAmount)
                    }
                }
                // Pad a short row so its cards keep their width; an open
                // checklist spans the row by itself.
                if (!spans) repeat(columns - c.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

// A line's icon key; unknown keys fall back to the module's icon.
private fun iconOf(key: String, module: String): ImageVector = when (key) {
    "wallet" -> Icons.Filled.AccountBalanceWallet
    "tag" -> Icons.Filled.Sell
    "folder-plus" -> Icons.Filled.CreateNewFolder
    "truck" -> Icons.Filled.LocalShipping
    "id-card" -> Icons.Filled.Badge
    else -> AppModules.iconOf(module)
}

// The checklist card. A line's Go button shows only where the model reaches
// its module.
@Composable private fun Checklist(model: HomeModel, screen: HomeScreen) {
    // open is read once per composition, so the chevron target, the toggle label and the toggle
    // action all agree on the same state.
    val open = model.checklistOpen
    // Turns the chevron half a turn to 180 degrees when open and back to 0 when closed, with
    // Motion.enter(200) as the animation spec.
    val rotation by animateFloatAsState(if (open) 180f else 0f, Motion.enter(200), label = "chevron")
    val ink = LocalBrand.current.ink
    val label = HomeWords.l(if (open) "rpos_home_check_close" else "rpos_home_check_show")

    Card(
        Modifier.fillMaxSize().testTag("HomeChecklist"),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        ) {
            // The header row is BesideOrUnder's main child and the toggle its trailing child, so
            // on a narrow card the toggle moves under the header at the end edge.
            BesideOrUnder(gap = 8.dp) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Sinag(44.dp)
                    Spacer(Modifier.width(12.dp))
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // Static header — identical open and closed.
                        Text(
                            HomeWords.l("rpos_home_check_title"),
                            fontWeight = FontWeight.SemiBold, color = ink,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        Text(
                            screen.checklistLeft,
                            Modifier.testTag("HomeChecklistLeft"),
                            fontWeight = FontWeight.SemiBold,
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // Chevron and word together; the chevron turns when open.
                TextButton({ model.checklistOpen = !open }, Modifier.testTag("HomeChecklistToggle")) {
                    Icon(Icons.Filled.ExpandMore, null, Modifier.size(18.dp).rotate(rotation))
                    Spacer(Modifier.width(8.dp))
                    // maxLines 1 keeps the label on one line, which matches the unconstrained
                    // single-line width BesideOrUnder uses to decide placement.
                    Text(label, maxLines = 1)
                }
            }
            // The lines leave the composition while closed. Opening fades and expands them,
            // closing fades and shrinks them, and ForYou's animateContentSize smooths the band's
            // change in height.
            AnimatedVisibility(
                visible = open,
                enter = fadeIn(Motion.enter()) + expandVertically(Motion.enter()),
                exit = fadeOut(Motion.exit()) + shrinkVertically(Motion.exit()),
            ) {
                Column(Modifier.padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Muted(HomeWords.l("rpos_home_check_lead"))
                    // Each line's text is looked up by its lineKey with its count passed as a
                    // string argument. lineIdx gives each line a distinct test tag even when two
                    // lines share a module.
                    screen.checklist.forEachIndexed { lineIdx, line ->
                        val text = HomeWords.l(line.lineKey, line.count.toString())
                        // Line and its Go button sit side by side when they
                        // fit, else the button goes under the line.
                        BesideOrUnder(12.dp, Modifier.testTag("HomeCheckLine_$lineIdx")) {
                            Text(text, color = ink, style = MaterialTheme.typography.bodyMedium)
                            // When the model doesn't reach the line's module, no button is
                            // composed. BesideOrUnder then takes its single-child path and the
                            // text uses the full width.
                            if (model.reaches(line.module)) FilledTonalButton(
                                { model.openModule(line.module) },
                                Modifier.testTag("HomeCheckGo_${line.module}"),
                            ) { ButtonWords(iconOf(line.icon, line.module), HomeWords.l(line.buttonKey)) }
                        }
                    }
                }
            }
        }
    }
}

/** The training status as the card's sentence. */
private fun trainingText(t: HomeTraining): String = when (t.status) {
    "scheduled" -> HomeWords.l("rpos_training_status_scheduled_text", t.`when`)
    "new" -> HomeWords.l("rpos_training_status_new") + " · " +
        HomeWords.l("rpos_training_status_new_text", t.contactName)
    else -> HomeWords.l("rpos_training_card_text")
}

/**
 * Fills the shared Promo card. The Go icon is Send only for status "none" and Assignment for any
 * other status. The text comes from trainingText: "scheduled" names t.`when`, "new" joins the
 * new-status word and a text naming contactName with " · ", and any other status uses the generic
 * card text.
 */
@Composable private fun Training(model: HomeModel, training: HomeTraining) {
    Promo(
        model, card = "training",
        icon = Icons.Filled.School,
        title = HomeWords.l("rpos_training_card_title"),
        text = trainingText(training),
        go = HomeWords.l(training.buttonKey),
        goIcon = if (training.status == "none") Icons.AutoMirrored.Filled.Send else Icons.AutoMirrored.Filled.Assignment,
        page = "training",
    )
}

/**
 * The refer amount is passed to both the title and the text lookups. The card key and the own-page
 * key are both "refer".
 */
@Composable private fun Refer(model: HomeModel, amount: String) {
    Promo(
        model, card = "refer",
        icon = Icons.Filled.Redeem,
        title = HomeWords.l("rpos_refer_card_title", amount),
        text = HomeWords.l("rpos_refer_card_text", amount),
        go = HomeWords.l("rpos_refer_card_go"),
        goIcon = Icons.Filled.Link,
        page = "refer",
    )
}

/**
 * Shared layout for the training and refer cards: an icon tile with title and text at the top, and
 * Hide and Go at the bottom end. card is the model's hide key and the test-tag suffix; page is the
 * key tried first as an own page.
 */
@Composable private fun Promo(
    model: HomeModel, card: String, icon: ImageVector, title: String, text: String,
    go: String, goIcon: ImageVector, page: String,
) {
    val ctx = LocalContext.current
    // A hide launched from this scope is cancelled if the card leaves the composition before it
    // finishes.
    val scope = rememberCoroutineScope()
    // The server's link; without one, only an own page gets a Go button.
    val link = model.session.device.server?.link ?: ""
    Card(
        Modifier.fillMaxSize().testTag("HomePromo_$card").semantics { contentDescription = title },
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        Column(
            Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.Top) {
                Surface(Modifier.size(44.dp), shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.secondaryContainer) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(icon, null, tint = MaterialTheme.colorScheme.onSecondaryContainer)
                    }
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(title, fontWeight = FontWeight.SemiBold, color = LocalBrand.current.ink, style = MaterialTheme.typography.titleSmall)
                    Spacer(Modifier.height(2.dp))
                    Muted(text)
                }
            }
            // Takes the leftover height of a card stretched by its row. This pushes the buttons to
            // the bottom, so Hide and Go line up across equal-height cards.
            Spacer(Modifier.weight(1f))
            Spacer(Modifier.height(12.dp))
            // Hide and Go, aligned to the end.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Disabled while a hide is in flight.
                TextButton(
                    { scope.launch(Dispatchers.Main.immediate) { model.hideCard(card) } },
                    Modifier.testTag("HomeHide_$card").semantics { contentDescription = HomeWords.l("rpos_home_hide_title") },
                    enabled = model.hiding == null,
                    content = hideButtonContent,
                )
                // An own page opens in the app; anything else opens the
                // office page.
                if (OfficeOwnPages.find(page) != null || link.isNotEmpty()) {
                    // openOwn reports whether the page opened inside the app; only a false result
                    // falls back to the office page for the session. With no server link and no
                    // own page for page, the button is not composed at all.
                    FilledTonalButton(
                        { if (!model.openOwn(page)) openOfficePage(ctx, model.session, page) },
                        Modifier.testTag("HomeGo_$card"),
                    ) { ButtonWords(goIcon, go) }
                }
            }
        }
    }
}

/** Two children side by side when they fit, else the second under the first;
 *  the second is always aligned to the end. */
@Composable private fun BesideOrUnder(gap: Dp, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // Keyed on gap, so the policy, which converts gap to pixels, is rebuilt only when the gap
    // changes.
    val policy = remember(gap) {
        object : MeasurePolicy {
            // Beside when the trailing child leaves the main one its full
            // width, or at least 55% of the row.
            fun beside(main: IntrinsicMeasurable, trailing: IntrinsicMeasurable, width: Int, g: Int): Boolean {
                // Both widths are the children's unconstrained single-line widths. Example: width
                // 400, trailing 120 and gap 12 give avail 268, which is above 55% of 400 (220), so
                // the pair sits beside even if main must wrap. With trailing 200, avail is 188,
                // below 220, so main must fit within 188 to stay beside.
                val avail = width - trailing.maxIntrinsicWidth(Int.MAX_VALUE) - g
                return avail > 0 && (main.maxIntrinsicWidth(Int.MAX_VALUE) <= avail || avail >= width * 0.55f)
            }

            override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
                val maxW = constraints.maxWidth
                val gapPx = gap.roundToPx()
                val main = measurables[0]
                val trailing = measurables.getOrNull(1)
                if (trailing == null) {
                    // A lone child gets the incoming width limits with no minimum height, and the
                    // layout still claims the full max width.
                    val p = main.measure(constraints.copy(minHeight = 0))
                    return layout(maxW, p.height) { p.place(0, 0) }
                }
                // Decided from intrinsics before any measuring, because Compose allows each child
                // to be measured only once per pass. Every branch below measures each child
                // exactly once.
                val fits = beside(main, trailing, maxW, gapPx)
                // The trailing child takes its natural width, capped at the row. Main gets what
                // remains after it and the gap, never below zero.
                val side = trailing.measure(Constraints(maxWidth = maxW))
                if (fits) {
                    val first = main.measure(Constraints(maxWidth = (maxW - side.width - gapPx).coerceAtLeast(0)))
                    val h = maxOf(first.height, side.height)
                    return layout(maxW, h) {
                        // Both children are centred on the taller one's height, and the trailing
                        // child sits flush with the end edge.
                        first.place(0, (h - first.height) / 2)
                        side.place(maxW - side.width, (h - side.height) / 2)
                    }
                }
                // Stacked: main gets the full width, and the trailing child sits 6 dp below it at
                // the end edge.
                val top = main.measure(Constraints(maxWidth = maxW))
                val below = 6.dp.roundToPx()
                return layout(maxW, top.height + below + side.height) {
                    top.place(0, 0)
                    side.place(maxW - side.width, top.height + below)
                }
            }

            /**
             * Mirrors measure's choice and sizes, so a parent asking for intrinsic height, such as
             * ForYou's IntrinsicSize.Max row, gets the height this layout will actually take.
             */
            override fun IntrinsicMeasureScope.maxIntrinsicHeight(
                measurables: List<IntrinsicMeasurable>, width: Int,
            ): Int {
                val main = measurables[0]
                val trailing = measurables.getOrNull(1) ?: return main.maxIntrinsicHeight(width)
                val gapPx = gap.roundToPx()
                if (beside(main, trailing, width, gapPx)) {
                    // Same split as measure: trailing at its unconstrained width, main in the
                    // rest, never below zero.
                    val trailingWidth = trailing.maxIntrinsicWidth(Int.MAX_VALUE)
                    return maxOf(
                        main.maxIntrinsicHeight((width - trailingWidth - gapPx).coerceAtLeast(0)),
                        trailing.maxIntrinsicHeight(trailingWidth),
                    )
                }
                // Stacked height is both children at full width plus the same 6 dp gap that
                // measure places between them.
                return main.maxIntrinsicHeight(width) + 6.dp.roundToPx() + trailing.maxIntrinsicHeight(width)
            }

            /**
             * The layout has no shorter arrangement for a given width, so the minimum height is
             * reported as the same value.
             */
            override fun IntrinsicMeasureScope.minIntrinsicHeight(
                measurables: List<IntrinsicMeasurable>, width: Int,
            ): Int = maxIntrinsicHeight(measurables, width)

            /**
             * The widest case is all children in one row with a gap between each pair. The
             * coercion keeps an empty list at zero gaps.
             */
            override fun IntrinsicMeasureScope.maxIntrinsicWidth(
                measurables: List<IntrinsicMeasurable>, height: Int,
            ): Int = measurables.sumOf { it.maxIntrinsicWidth(height) } +
                gap.roundToPx() * (measurables.size - 1).coerceAtLeast(0)

            /**
             * The narrowest case is stacked, so only the widest child's minimum counts. An empty
             * list gives 0.
             */
            override fun IntrinsicMeasureScope.minIntrinsicWidth(
                measurables: List<IntrinsicMeasurable>, height: Int,
            ): Int = measurables.maxOfOrNull { it.minIntrinsicWidth(height) } ?: 0
        }
    }
    // fillMaxWidth matches measure, which always reports the incoming max width.
    Layout(content, modifier.fillMaxWidth(), policy)
}
