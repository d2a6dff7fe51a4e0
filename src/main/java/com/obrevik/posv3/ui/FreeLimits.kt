/*
 * Loads the free edition's usage limits for a session off the main thread and draws them as a card
 * of usage meters, a report-window line, an optional basic-only note, warning notices and an
 * optional upgrade prompt. freeLimitsOf gives null unless the device is marked free, the load
 * succeeds and the loaded data says edition "free". FreeLimitsCard needs a non-null Limits, so
 * that result decides whether the card can be built. The card adds a title row with an edition
 * pill and hands the content to FreeLimitsBody, which builds three Meter calls and lays them out
 * by available width. Meter turns a used/max pair into an animated bar fill, and dayOf formats the
 * sales reset date.
 */
package com.obrevik.posv3.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.Limits
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the free edition's limits. Returns null on paid editions and on any failure, so the
 * edition check never breaks the caller.
 */
suspend fun freeLimitsOf(session: Session): Limits? {
    // The device flag is checked before any loading, so paid devices never call shop.limits.
    if (!session.device.free) return null
    // The load runs on the IO dispatcher so the caller's thread is not held. runCatching turns any
    // exception from limits into null instead of letting it reach the caller.
    val lim = withContext(Dispatchers.IO) { runCatching { session.shop.limits(session.now()) }.getOrNull() }
    // This is a second guard: even on a free device, data that reports any other edition gives
    // null.
    return lim?.takeIf { it.edition == "free" }
}

/**
 * Card shell around FreeLimitsBody. The caller's modifier comes first in the chain, and full width
 * and the test tag are added after it.
 */
@Composable
fun FreeLimitsCard(limits: Limits, modifier: Modifier = Modifier) {
    // Container-only card, no border.
    val cs = MaterialTheme.colorScheme
    Card(
        modifier = modifier.fillMaxWidth().testTag("FreeLimits"),
        colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Storefront, contentDescription = null, tint = cs.primary)
                Spacer(Modifier.width(10.dp))
                // weight(1f) takes the width left over after the icon, which pushes the edition
                // pill to the row's end.
                Text(
                    Words.t("free_limits_title"),
                    color = cs.onSurface, style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f),
                )
                Surface(shape = CircleShape, color = cs.secondaryContainer) {
                    Text(
                        Words.t("free_edition"),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
                            .testTag("FreeEdition"),
                        color = cs.onSecondaryContainer, style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
            FreeLimitsBody(limits)
        }
    }
}

/**
 * Sections appear in a fixed order: meters, then the report line, the basic-only note, notices and
 * the upgrade prompt. Each later section is drawn only when its data is present.
 */
@Composable
fun FreeLimitsBody(limits: Limits) {
    val cs = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Items, sales this month (with its reset date) and people, each laid out with the
        // given modifier.
        val meters: @Composable (Modifier) -> Unit = { m ->
            Meter(
                icon = Icons.Filled.Inventory2,
                words = Words.t("free_limit_items", limits.itemsUsed, limits.itemsMax),
                used = limits.itemsUsed, max = limits.itemsMax,
                reached = limits.reached.contains("items"), tag = "FreeItems",
                modifier = m,
            )
            Meter(
                icon = Icons.Filled.PointOfSale,
                words = Words.t("free_limit_sales", limits.salesThisMonth, limits.salesMax),
                used = limits.salesThisMonth, max = limits.salesMax,
                reached = limits.reached.contains("sales"), tag = "FreeSales",
                modifier = m,
                under = Words.t("free_limit_resets", dayOf(limits.monthResetsOn)),
            )
            Meter(
                icon = Icons.Filled.People,
                words = Words.t("free_limit_people", limits.peopleUsed, limits.peopleMax),
                used = limits.peopleUsed, max = limits.peopleMax,
                reached = limits.reached.contains("people"), tag = "FreePeople",
                modifier = m,
            )
        }
        // Meters sit in a row when the container is at least 720dp wide, stacked otherwise.
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // The test is inclusive and uses the width inside the card's 16dp padding. A 740dp
            // card has 708dp inside, so its meters stack.
            if (maxWidth >= 720.dp) {
                // The three meters sit side by side across the full card width.
                Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.Top) {
                    // Modifier.weight comes from the Row's scope, so it is built here and passed
                    // into the lambda. Each meter gets an equal share after the two 24dp gaps:
                    // with 960dp available, (960 - 48) / 3 = 304dp each.
                    meters(Modifier.weight(1f))
                }
            } else {
                // A plain Modifier is passed here. Each meter's bar still spans the column because
                // the bar fills its width itself.
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) { meters(Modifier) }
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Neutral tone, not the warning colour.
            Icon(Icons.Outlined.Info, contentDescription = null, modifier = Modifier.size(18.dp),
                tint = cs.onSurfaceVariant)
            Spacer(Modifier.width(10.dp))
            // reportDays is passed as the format argument of the free_limit_reports text.
            Text(Words.t("free_limit_reports", limits.reportDays), color = cs.onSurface,
                style = MaterialTheme.typography.bodyMedium)
        }

        // Nothing is drawn here when basicOnly is false, and the spacing slot is skipped with it.
        if (limits.basicOnly) {
            // Note shown when the limits mark the shop as basic-only.
            Text(Words.t("free_limit_basic"), color = cs.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
        }

        // Each notice is shown with the brand's warning tone.
        limits.notices.forEach { n ->
            Row(modifier = Modifier.testTag("FreeNotice_${n.limit}"), verticalAlignment = Alignment.Top) {
                // The row is top-aligned, so the icon lines up with the first line of a notice
                // that wraps.
                Icon(Icons.Outlined.WarningAmber, contentDescription = null,
                    modifier = Modifier.size(18.dp), tint = LocalBrand.current.warning)
                Spacer(Modifier.width(10.dp))
                // All of the notice's wording comes from the data. n.key picks the text and n.args
                // fill it in order through the spread into Words.t's varargs.
                Text(Words.t(n.key, *n.args.toTypedArray()), color = cs.onSurface,
                    style = MaterialTheme.typography.bodyMedium)
            }
        }

        // Upgrade is nullable, and when it is null the whole block is skipped.
        limits.upgrade?.let { up ->
            // Upgrade prompt, when the limits carry one.
            Surface(
                modifier = Modifier.fillMaxWidth().testTag("FreeUpgrade"),
                shape = MaterialTheme.shapes.medium,
                color = cs.primaryContainer,
            ) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.AutoMirrored.Filled.TrendingUp, contentDescription = null,
                            modifier = Modifier.size(20.dp), tint = cs.onPrimaryContainer)
                        Spacer(Modifier.width(8.dp))
                        Text(
                            Words.t(up.titleKey),
                            color = cs.onPrimaryContainer, fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleSmall,
                        )
                    }
                    // Title, body and contact are all looked up from keys carried by the data, not
                    // fixed here.
                    Text(Words.t(up.bodyKey), color = cs.onPrimaryContainer,
                        style = MaterialTheme.typography.bodyMedium)
                    Text(Words.t(up.contactKey), color = cs.onPrimaryContainer,
                        fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

/** Formats an ISO date as `"MMM d, yyyy"`; returns the input unchanged if it doesn't parse. */
fun dayOf(iso: String): String = runCatching {
    // LocalDate.parse accepts only ISO year-month-day text, so a value with a time part or a blank
    // string fails and comes back unchanged. Locale.US keeps the month abbreviation the same
    // whatever the device language is.
    LocalDate.parse(iso)
        .format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US))
}.getOrDefault(iso)

/**
 * One labelled usage meter: an icon and text row, a progress bar and an optional line below. The
 * reached flag switches the icon, bar and text weight to the warning style.
 */
@Composable
private fun Meter(
    icon: ImageVector,
    words: String,
    used: Long,
    max: Long,
    reached: Boolean,
    tag: String,
    modifier: Modifier = Modifier,
    under: String? = null,
) {
    val cs = MaterialTheme.colorScheme
    // The bar fills to used / max, clamped to 0 to 1. For example, 45 of 50 gives 0.9, and 60 of
    // 50 gives 1.2, which is clamped to 1.
    val reduce = rememberReduceMotion()
    // max <= 0: nothing to measure against, so the bar stays empty.
    val target = if (max <= 0) 0f else (used.toFloat() / max.toFloat()).coerceIn(0f, 1f)
    // Animates the fill over 600ms with Motion.easeOut; instant under reduced motion.
    val filled by animateFloatAsState(
        targetValue = target,
        animationSpec = if (reduce) tween(durationMillis = 0) else tween(600, easing = Motion.easeOut),
        label = "meter",
    )
    // Warning tone once the limit is reached.
    val warm = if (reached) LocalBrand.current.warning else cs.onSurfaceVariant
    // The colour follows the reached flag from limits.reached, not the fill. A full bar whose
    // limit is not listed as reached stays primary.
    val bar = if (reached) LocalBrand.current.warning else cs.primary
    Column(modifier = modifier.testTag(tag), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = warm)
            Spacer(Modifier.width(10.dp))
            // Semibold text marks a reached limit even where colour alone might be missed.
            Text(words, color = cs.onSurface, style = MaterialTheme.typography.bodyMedium,
                fontWeight = if (reached) FontWeight.SemiBold else FontWeight.Normal)
        }
        // Fixed 6dp gap between the text row and the bar, separate from the column's arrangement.
        Spacer(Modifier.height(6.dp))
        // Rounded 6dp bar with no track gap and no stop indicator.
        LinearProgressIndicator(
            progress = { filled },
            modifier = Modifier.fillMaxWidth().height(6.dp),
            color = bar, trackColor = cs.surfaceContainerHighest,
            strokeCap = StrokeCap.Round, gapSize = 0.dp, drawStopIndicator = {},
        )
        // Only the sales meter passes under, for its reset date. The other meters get neither the
        // spacer nor the text.
        under?.let {
            Spacer(Modifier.height(4.dp))
            Text(it, color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
