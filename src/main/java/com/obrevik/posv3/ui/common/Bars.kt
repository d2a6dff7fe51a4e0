package com.obrevik.posv3.ui.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.Motion
import kotlinx.coroutines.delay

/** Each tone's container, content and icon colors for the current brand. */
@Composable
fun toneColors(tone: BarTone): ToneColors {
    val scheme = MaterialTheme.colorScheme
    val brand = LocalBrand.current
    val dark = brand.dark
    return when (tone) {
        // In dark themes the icon uses the container's content color; in light themes it uses the
        // tone's accent color. Info uses primary, not secondary, for that accent.
        BarTone.Error -> ToneColors(scheme.errorContainer, scheme.onErrorContainer, if (dark) scheme.onErrorContainer else scheme.error)
        BarTone.Success -> ToneColors(scheme.tertiaryContainer, scheme.onTertiaryContainer, if (dark) scheme.onTertiaryContainer else scheme.tertiary)
        BarTone.Info -> ToneColors(scheme.secondaryContainer, scheme.onSecondaryContainer, if (dark) scheme.onSecondaryContainer else scheme.primary)
        // The brand's warning color at 20% (dark) or 14% (light) alpha over the surface.
        BarTone.Warning -> ToneColors(
            brand.warning.copy(alpha = if (dark) .20f else .14f).compositeOver(scheme.surface),
            scheme.onSurface,
            brand.warning,
        )
    }
}

/**
 * A full-width bar with a tone icon, a title, an optional message and bullet [lines], an optional [action] below the
 * text and a close button when [onClose] is given. [tag] becomes the bar's test tag.
 */
@Composable
fun InfoBar(
    tone: BarTone,
    title: String = "",
    modifier: Modifier = Modifier,
    message: String? = null,
    lines: List<String> = emptyList(),
    action: (@Composable () -> Unit)? = null,
    onClose: (() -> Unit)? = null,
    tag: String? = null,
    // The same parameters under the names part of the pages pass them by.
    text: String? = null,
    detail: String? = null,
    hint: String? = null,
    fixWhere: String? = null,
    testTag: String? = null,
    keyword: String? = null,
    fixKey: String? = null,
    onDismiss: (() -> Unit)? = null,
) {
    // The first text given is the title and the next the message, so a bar given only a message
    // (or a text) shows it as its title.
    val said = listOfNotNull(title.ifEmpty { null }, text, message, detail, hint, fixWhere)
    val title = said.firstOrNull().orEmpty()
    val message = said.getOrNull(1)
    val onClose = onClose ?: onDismiss
    val tag = tag ?: testTag ?: keyword ?: fixKey
    val colors = toneColors(tone)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier)
            .then(if (tag != null) Modifier.testTag(tag) else Modifier),
        shape = MaterialTheme.shapes.medium,
        color = colors.container,
        contentColor = colors.content,
    ) {
        Row(
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 4.dp, bottom = 12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            val icon = when (tone) {
                BarTone.Error -> Icons.Filled.Error
                BarTone.Success -> Icons.Filled.CheckCircle
                BarTone.Info -> Icons.Filled.Info
                BarTone.Warning -> Icons.Filled.Warning
            }
            // The icon has no content description because the title already states the message.
            Icon(icon, null, Modifier.size(24.dp), tint = colors.icon)
            Spacer(Modifier.width(12.dp))
            Column(
                modifier = Modifier.weight(1f).padding(start = 0.dp, top = 2.dp, end = 12.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(title, color = colors.content, style = MaterialTheme.typography.titleSmall)
                // A null or blank message adds no line.
                if (!message.isNullOrBlank()) {
                    Text(message, color = colors.content.copy(alpha = .85f), style = MaterialTheme.typography.bodyMedium)
                }
                lines.forEach { line ->
                    Text("• $line", color = colors.content.copy(alpha = .85f), style = MaterialTheme.typography.bodyMedium)
                }
                if (action != null) {
                    // The action sits on its own row below the text, 6.dp under the last line.
                    Row(modifier = Modifier.padding(top = 6.dp), verticalAlignment = Alignment.Top) { action() }
                }
            }
            if (onClose != null) {
                // Rendered only when onClose is given, so a bar without it cannot be dismissed by
                // the user.
                IconButton(onClose, Modifier.size(36.dp)) {
                    Icon(Icons.Filled.Close, ModuleWords.l("common_close"), Modifier.size(20.dp), tint = colors.content.copy(alpha = .8f))
                }
            }
        }
    }
}

/** Fades and expands [content] in when [visible], fades and shrinks it out otherwise. */
@Composable
fun Appearing(visible: Boolean, content: @Composable () -> Unit) {
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(Motion.enter(200), initialAlpha = 0f) + expandVertically(Motion.enter(200)),
        exit = fadeOut(Motion.exit(160), targetAlpha = 0f) + shrinkVertically(Motion.exit(160)),
    ) { content() }
}

/**
 * The page's message bars, stacked in a column. A refusal hides the warning, problem and toast bars; a problem
 * offers Try again when it may be retried, and problems and toasts can be closed.
 */
@Composable
fun MessageBars(work: PageWork, onTryAgain: () -> Unit, modifier: Modifier = Modifier) {
    // PageWork's fields are reassigned below, so each is read once into a local, letting the null
    // checks smart-cast and keeping all four bars on the same snapshot.
    val refused = work.refused
    val warning = work.warning
    val problem = work.problem
    val toast = work.toast
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start, modifier = modifier) {
        Appearing(refused != null) {
            // AnimatedVisibility can still compose this block while the bar animates out, so the
            // value is checked again here.
            if (refused != null) {
                InfoBar(tone = BarTone.Error, title = refused.title, message = refused.message,
                    modifier = Modifier.widthIn(max = 900.dp), tag = "PageRefused")
            }
        }
        // A refusal takes precedence: while it is set the warning stays hidden, and it reappears
        // once the refusal is cleared.
        Appearing(refused == null && warning != null) {
            if (warning != null) {
                InfoBar(tone = BarTone.Warning, title = warning.title, message = warning.message, tag = "PageWarning")
            }
        }
        Appearing(refused == null && problem != null) {
            if (problem != null) {
                val busy = problem.kind == ProblemKind.Busy
                // Only a retryable problem that is not Busy shows as an error; Busy problems and
                // ones that cannot be retried show as warnings.
                InfoBar(
                    tone = if (!busy && problem.again) BarTone.Error else BarTone.Warning,
                    title = problem.title,
                    message = problem.message,
                    action = if (problem.again) {
                        { FilledTonalButton(onTryAgain, Modifier.testTag("TryAgain")) { Text(ModuleWords.l("common_try_again")) } }
                    } else {
                        null
                    },
                    onClose = { work.problem = null },
                    tag = "PageProblem",
                )
            }
        }
        Appearing(refused == null && toast != null) {
            if (toast != null) {
                InfoBar(
                    tone = if (toast.success) BarTone.Success else BarTone.Error,
                    title = toast.text,
                    onClose = { work.toast = null },
                    tag = "PageToast",
                )
            }
        }
    }
    // A success notice dismisses itself after six seconds. Keyed on the serial, so a newer
    // notice restarts the timer, and only the notice still shown when it fires is cleared.
    val current = toast
    LaunchedEffect(current?.serial) {
        // Failure notices never dismiss themselves; they stay until closed.
        if (current == null || !current.success) return@LaunchedEffect
        delay(6000L)
        if (work.toast?.serial == current.serial) work.toast = null
    }
}
