package com.obrevik.posv3.ui.home

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrevik.pos.core.HomeBar
import com.obrevik.pos.core.HomePanel
import com.obrevik.pos.core.NewsPost
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.pressScale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The body of one home panel: a headline figure or a short list, chosen by the panel's name,
 *  with the panel's report link at the bottom of the card. A failed panel shows only a muted
 *  message and the report link. */
@Composable
internal fun ColumnScope.Figures(model: HomeModel, p: HomePanel) {
    val name = p.panel
    // A failed panel returns before the name switch, so none of its figures or lists are shown.
    if (p.failed) {
        Muted(HomeWords.l("rpos_home_panel_failed"), Modifier.testTag("HomeFailed_$name"))
        Spacer(Modifier.weight(1f))
        ReportLink(model, name, p.report)
        return
    }
    // A name that matches no branch shows nothing here, only the spacer and the report link below.
    when (name) {
        // Headline and sub line, plus one line per branch when there is more than one branch.
        "shop_today", "today" -> {
            Figure(p.figure, name)
            Muted(p.sub, Modifier.testTag("HomeSub_$name"))
            if (p.branches.size > 1) {
                Spacer(Modifier.height(8.dp))
                p.branches.forEachIndexed { i, branch ->
                    Line(branch.name, meta = null, tag = "HomeBranch_${name}_$i") {
                        Text(branch.amount, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
        // Headline and sub line, plus the week chart when the panel carries a wave.
        "my_week", "sales_week" -> {
            Figure(p.figure, name)
            Muted(p.sub, Modifier.testTag("HomeSub_$name"))
            p.wave?.let {
                Spacer(Modifier.height(8.dp))
                WeekChart(name, p.days, it)
            }
        }
        // Best sellers as bars; an empty period shows the empty line instead.
        "top_items" -> {
            if (p.items.isEmpty()) {
                // This weighted spacer and the one before the report link share the free height
                // equally, so the empty message sits midway between the top of the card and the
                // link.
                Spacer(Modifier.weight(1f))
                Empty(p.emptyKey, name)
            }
            // With no items this column is empty, so only the empty message shows.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                p.items.forEachIndexed { i, bar -> Bar(bar, i) }
            }
        }
        // Stock rows: low stock shows `quantity / reorder level`, expiring shows `when`, in the
        // error colour once the item has expired.
        "expiring", "low_stock" -> {
            if (p.stock.isEmpty()) {
                Spacer(Modifier.weight(1f))
                Empty(p.emptyKey, name)
            }
            val muted = LocalBrand.current.muted
            val errorColor = MaterialTheme.colorScheme.error
            p.stock.forEachIndexed { i, row ->
                Line(row.name, row.location, tag = "HomeLine_${name}_$i") {
                    // Only "low_stock" gets the quantity / reorder-level form. "expiring" falls to
                    // the else branch.
                    if (name == "low_stock") {
                        Text(
                            buildAnnotatedString {
                                // The quantity in bold, the reorder level muted beside it.
                                withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) { append(row.quantity) }
                                withStyle(SpanStyle(color = muted)) { append(" / ${row.reorderLevel}") }
                            },
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    } else {
                        Text(
                            row.`when`,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold,
                            color = if (row.expired) errorColor else MaterialTheme.colorScheme.onSurface,
                        )
                    }
                }
            }
            // A quiet line about the rows that are not listed.
            if (p.more.isNotEmpty()) Muted(p.more, Modifier.padding(top = 4.dp).testTag("HomeMore_$name"))
        }
        // One line per notice, then the link to the full notice board.
        "notices" -> {
            if (p.notices.isEmpty()) {
                Spacer(Modifier.weight(1f))
                Empty(p.emptyKey, name)
            }
            p.notices.forEachIndexed { i, notice ->
                Line(notice.title, notice.meta, tag = "HomeLine_notices_$i", value = null)
            }
            BoardLink(model)
        }
    }
    // The weight pushes the report link to the bottom of the card. This only works when the card's
    // Column has a bounded height.
    Spacer(Modifier.weight(1f))
    ReportLink(model, name, p.report)
}

/** The headline figure on a single line, shrinking in 1sp steps from the headline size down to
 *  16sp so that it fits the card's width. */
@Composable
private fun Figure(text: String, panel: String) {
    val scheme = MaterialTheme.colorScheme
    val style = MaterialTheme.typography.headlineLarge.copy(
        color = LocalBrand.current.ink, fontWeight = FontWeight.SemiBold)
    // The colour producer overrides the colour in the style, so the text is drawn in onSurface
    // rather than ink.
    BasicText(
        text,
        modifier = Modifier.fillMaxWidth().testTag("HomeFigure_$panel"),
        style = style,
        maxLines = 1, softWrap = false,
        // The colour is supplied through a ColorProducer, read when the text is drawn.
        color = remember(scheme) { ColorProducer { scheme.onSurface } },
        autoSize = TextAutoSize.StepBased(minFontSize = 16.sp, maxFontSize = MaterialTheme.typography.headlineLarge.fontSize, stepSize = 1.sp),
    )
}

/** One list row: the name (up to two lines, ellipsised) above an optional one-line meta, with
 *  an optional trailing value at the end of the row. */
@Composable
private fun Line(name: String, meta: String?, tag: String, value: (@Composable () -> Unit)?) {
    val brand = LocalBrand.current
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp).semantics(mergeDescendants = true) {}.testTag(tag),
        verticalAlignment = Alignment.Top,
    ) {
        // The weight lets the text column take the space the trailing value does not need, so the
        // value keeps its natural width at the row's end.
        Column(Modifier.weight(1f)) {
            Text(name, style = MaterialTheme.typography.bodyMedium, color = brand.ink,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (!meta.isNullOrEmpty()) Muted(meta, lines = 1)  // one quiet line
        }
        if (value != null) { Spacer(Modifier.width(12.dp)); value() }
    }
}

/** The empty state: a check icon and a muted, centred message, merged into one node. */
@Composable
private fun Empty(key: String, panel: String) {
    val brand = LocalBrand.current
    val text = HomeWords.l(key)
    Column(
        Modifier.fillMaxWidth().padding(vertical = 12.dp).semantics(mergeDescendants = true) {}.testTag("HomeEmpty_$panel"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no description, so the merged node reads only the message.
        Icon(Icons.Outlined.CheckCircle, contentDescription = null, tint = brand.muted, modifier = Modifier.size(28.dp))
        Text(text, style = MaterialTheme.typography.bodyMedium, color = brand.muted, textAlign = TextAlign.Center)
    }
}

/** One best-seller row: the product name with its money as a muted sub line, then a bar sized
 *  by the item's width with the quantity at its end. */
@Composable
private fun Bar(bar: HomeBar, index: Int) {
    val brand = LocalBrand.current
    // The row is read as one node described by the bar's tip.
    val spoken: SemanticsPropertyReceiver.() -> Unit = remember(bar) { { contentDescription = bar.tip } }
    Row(
        Modifier.fillMaxWidth().semantics(mergeDescendants = true, properties = spoken)
            .testTag("HomeBar_$index"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 2:3 weights give the name 40 percent of the row width and the bar track 60 percent,
        // less the 10dp spacer.
        Column(Modifier.weight(2f)) {
            Text(
                bar.name, style = MaterialTheme.typography.bodyMedium, color = brand.ink,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Muted(bestSellerMoney(bar), Modifier.testTag("HomeBarMoney_$index"), lines = 1)
        }
        Spacer(Modifier.width(10.dp))
        BarTrack(percent = bar.width.toFloat(), quantity = bar.quantity, modifier = Modifier.weight(3f))
    }
}

/** The bar and its quantity laid out together: the quantity is measured first, and the bar takes
 *  its percentage of the width that is left after the quantity and a gap, at least 4dp wide. */
@Composable
private fun BarTrack(percent: Float, quantity: String, modifier: Modifier) {
    val barColor = MaterialTheme.colorScheme.primary
    Layout(
        content = {
            Box(Modifier.background(barColor, RoundedCornerShape(4.dp)))
            Text(quantity, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold,
                maxLines = 1)
        },
        modifier = modifier,
    ) { measurables, constraints ->
        // The quantity first; the bar gets what remains.
        val quantityPlaced = measurables[1].measure(Constraints(maxWidth = constraints.maxWidth))
        // The quantity is measured first, with no minimum width, so its own width decides how much
        // room is left for the bar. For example, with 300px available, a 40px quantity and a 6px
        // gap leave 254px, and 50 percent gives a 127px bar.
        val gap = 6.dp.roundToPx()
        val remaining = (constraints.maxWidth - quantityPlaced.width - gap).coerceAtLeast(0)
        val minBar = 4.dp.roundToPx()
        // The percentage is clamped to 0..100, so the bar never claims more than the remaining
        // width. A 0 percent item still gets the minimum width from the next step.
        val natural = (remaining * (percent.coerceIn(0f, 100f) / 100f)).roundToInt()
        // At least the minimum width, at most what remains (or the minimum, if that is larger).
        val barWidth = maxOf(minBar, natural).coerceAtMost(maxOf(remaining, minBar))
        // The bar's width and height are both fixed, so the Box draws exactly barWidth by 18dp
        // whatever its own content.
        val barPlaced = measurables[0].measure(Constraints.fixed(barWidth, 18.dp.roundToPx()))
        // The row is as tall as the taller of the bar and the quantity, and the smaller one is
        // centred by the offsets below.
        val height = maxOf(barPlaced.height, quantityPlaced.height)
        // Both are centred vertically; the quantity follows the bar after the gap.
        layout(constraints.maxWidth, height) {
            barPlaced.place(0, (height - barPlaced.height) / 2)
            quantityPlaced.place(barWidth + gap, (height - quantityPlaced.height) / 2)
        }
    }
}

/** The news posts; tapping one opens its link in the browser. */
@Composable
fun NewsList(posts: List<NewsPost>) {
    val context = LocalContext.current
    val browserHint = Words.t("home_opens_browser")
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        for ((index, post) in posts.withIndex()) {
            val interaction = remember { MutableInteractionSource() }
            // The click action is remembered per context and post, so a changed post's URL is
            // picked up.
            val open = remember(context, post) { { openInBrowser(context, post.url) } }
            // The post is read as its title followed by the hint that it opens the browser.
            val onBrowser: SemanticsPropertyReceiver.() -> Unit = remember(post, browserHint) { {
                contentDescription = "${post.title}. $browserHint"
            } }
            Column(
                Modifier.fillMaxWidth()
                    .pressScale(interaction)
                    .clip(MaterialTheme.shapes.small)
                    .clickable(interactionSource = interaction, indication = LocalIndication.current, onClick = open)
                    .semantics(mergeDescendants = true, properties = onBrowser)
                    .padding(horizontal = 4.dp, vertical = 6.dp)
                    .testTag("HomeNews_$index"),
                verticalArrangement = Arrangement.Top,
            ) {
                if (post.date.isNotEmpty()) Muted(post.date, lines = 1)
                // The title, then an "open in new" icon beside it.
                Row(verticalAlignment = Alignment.Top) {
                    val titleColor = MaterialTheme.colorScheme.primary
                    Text(
                        post.title,
                        modifier = Modifier.weight(1f, fill = false),
                        color = titleColor,
                        style = MaterialTheme.typography.titleSmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(Modifier.width(6.dp))
                    Icon(
                        Icons.AutoMirrored.Filled.OpenInNew,
                        contentDescription = null,
                        tint = titleColor,
                        modifier = Modifier.padding(top = 2.dp).size(16.dp),
                    )
                }
                if (post.summary.isNotEmpty()) Muted(post.summary, lines = 2)
            }
        }
    }
}

/** A link under the notices that opens the full notice board. */
@Composable
private fun BoardLink(model: HomeModel) {
    // This scope is cancelled when the link leaves composition, which also cancels a board opening
    // still in progress.
    val scope = rememberCoroutineScope()
    TextButton(
        onClick = { scope.launch(Dispatchers.Main.immediate) { showBoardLink(model) } },
        modifier = Modifier.testTag("HomeOpenNoticeBoard"),
        contentPadding = PaddingValues(start = 8.dp, end = 12.dp),
    ) {
        Text(Words.t("home_open_notice_board"))
    }
}
