/*
 * Builds the one screen layout that every setup step renders inside. From top to bottom it stacks
 * a header with the mark and a title, then a step guide beside or above an animated, scrolling
 * body, then a bottom bar of up to three buttons. Whether the layout is wide is worked out once
 * from the available width and published through localTablet, so step content can read the same
 * answer. The caller owns the current index and the finished predicate; the frame only reads them,
 * and the button callbacks are where they get changed.
 */
package com.obrevik.posv3.ui.setup

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.Sinag
import com.obrevik.posv3.ui.rememberReduceMotion
import com.obrevik.posv3.ui.common.Button
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.common.localTablet
import com.obrevik.posv3.ui.common.tabletFrom

/**
 * The one wizard frame every step shares.
 *
 * A step supplies only its [content] and (if it has one) a bottom action. Title,
 * step indicator, back/skip affordance, scrolling and the bars all live here, once.
 */
@Composable
fun SetupFrame(
    steps: List<SetupStep>,
    current: Int,
    /** Which steps are done — drives the tick vs number. */
    finished: (Int) -> Boolean,
    back: SetupButton?,
    next: SetupButton?,
    other: SetupButton? = null,
    /** The headline. */
    title: String = Words.t("setup_title"),
    content: @Composable ColumnScope.(Int) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // BoxWithConstraints exposes maxWidth, which is measured after the system-bar and keyboard
    // padding, so the wide/narrow choice reflects the space that is actually usable.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(cs.surface)
            .systemBarsPadding()
            .imePadding(),
    ) {
        val tablet = maxWidth >= tabletFrom
        // Anything inside the frame, including each step's content, that reads localTablet sees
        // this value rather than measuring on its own.
        CompositionLocalProvider(localTablet provides tablet) {
            Column(modifier = Modifier.fillMaxSize()) {
                // Mark and title.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = if (tablet) 36.dp else 16.dp,
                            top = if (tablet) 20.dp else 12.dp,
                            end = 16.dp,
                            bottom = 8.dp,
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Sinag(if (tablet) 48.dp else 36.dp, still = true)
                    Spacer(Modifier.width(12.dp))
                    Text(
                        title,
                        modifier = Modifier.testTag("SetupTitle"),
                        style = if (tablet) MaterialTheme.typography.headlineSmall
                        else MaterialTheme.typography.titleLarge,
                        color = cs.onSurface,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                // Wide windows list the steps beside the body; narrow ones show a row of marks above it.
                if (tablet) {
                    // Giving the weight to the middle region makes it take all the height left
                    // between the header and the bottom bar, so the bar stays pinned at the bottom
                    // however long the step is.
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(top = 8.dp),
                    ) {
                        Column(
                            modifier = Modifier
                                .width(280.dp)
                                .padding(start = 24.dp, end = 12.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            // The finished predicate is asked only about steps other than the
                            // current one, so the current step always shows as current even if it
                            // is also done.
                            steps.forEachIndexed { i, step ->
                                StepRow(step, i == current, i != current && finished(i))
                            }
                        }
                        // The body takes whatever width is left after the fixed 280dp step list.
                        Body(current, Modifier.weight(1f), true, content)
                    }
                } else {
                    // On narrow windows the marks sit in a row above the body, and the body again
                    // takes all the remaining height through its weight.
                    StepMarks(steps, current, finished)
                    Body(current, Modifier.weight(1f), false, content)
                }

                HorizontalDivider(color = cs.outlineVariant)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = if (tablet) 24.dp else 12.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A null button is simply not drawn, so a step that passes no back action
                    // shows nothing at the start of the bar.
                    back?.let {
                        TextButton(it.onClick, enabled = it.enabled, modifier = Modifier.testTag(it.tag)) {
                            ButtonWords(it.icon, it.label)
                        }
                    }
                    // The spacer is always present, so other and next stay at the end of the bar
                    // even when back is missing.
                    Spacer(Modifier.weight(1f))
                    other?.let {
                        TextButton(it.onClick, enabled = it.enabled, modifier = Modifier.testTag(it.tag)) {
                            ButtonWords(it.icon, it.label)
                        }
                    }
                    next?.let {
                        // Only next is drawn as a filled Button; back and other are text buttons,
                        // which makes next the primary action.
                        Button(it.onClick, enabled = it.enabled, modifier = Modifier.testTag(it.tag)) {
                            ButtonWords(it.icon, it.label)
                        }
                    }
                }
            }
        }
    }
}

/**
 * The current step's content. Scrollable so large type or a short window keeps
 * every field reachable; steps fade (and, unless motion is reduced, scale) in.
 */
@Composable
private fun Body(
    current: Int,
    modifier: Modifier,
    tablet: Boolean,
    content: @Composable ColumnScope.(Int) -> Unit,
) {
    val reduce = rememberReduceMotion()
    // The transition is remembered keyed on reduce, so the lambda is rebuilt only when the
    // reduce-motion setting flips, not on every recomposition.
    val transition = remember<AnimatedContentTransitionScope<Int>.() -> ContentTransform>(reduce) {
        {
            if (reduce) {
                // With reduced motion the change is a plain crossfade: 120ms in and 100ms out,
                // with no scaling.
                fadeIn(tween(120)) togetherWith fadeOut(tween(100))
            } else {
                (fadeIn(tween(220, easing = Motion.easeOut)) +
                    scaleIn(tween(220, easing = Motion.easeOut), initialScale = 0.97f)) togetherWith
                    // Otherwise the incoming step fades in and grows from 97% size over 220ms,
                    // while the outgoing step fades out over 180ms.
                    fadeOut(tween(180, easing = Motion.easeExit))
            }
        }
    }
    // Changing current is what starts the animation. During the transition both the old and new
    // indexes are composed at once, each in its own slot.
    AnimatedContent(
        targetState = current,
        modifier = modifier.fillMaxWidth(),
        transitionSpec = transition,
        label = "setup-step",
    ) { step ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
        ) {
            // Each slot gets its own scroll state, so a newly shown step starts at the top. The
            // width cap of 680dp keeps wide windows from stretching the fields.
            Column(
                modifier = Modifier
                    .padding(
                        horizontal = if (tablet) 24.dp else 16.dp,
                        vertical = if (tablet) 8.dp else 16.dp,
                    )
                    .widthIn(max = 680.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The slot's own step is passed here, not current, so the outgoing step keeps
                // drawing its own content while it fades away.
                content(step)
            }
        }
    }
}

/** One entry of the side list of steps: its mark and its name, highlighted while current. */
@Composable
private fun StepRow(step: SetupStep, current: Boolean, finished: Boolean) {
    val cs = MaterialTheme.colorScheme
    // The pill background is filled only for the current step; other rows are transparent. The
    // content description is the step title, and the test tag uses step.number rather than the
    // list index.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .semantics { contentDescription = step.title }
            .testTag("SetupStep${step.number}"),
        shape = CircleShape,
        color = if (current) cs.secondaryContainer else Color.Transparent,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StepMark(step.number, current, finished)
            Spacer(Modifier.width(12.dp))
            Text(
                step.title,
                style = MaterialTheme.typography.bodyLarge,
                color = if (current) cs.onSecondaryContainer else cs.onSurfaceVariant,
                fontWeight = if (current) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** A sentence at the top of a step, in ordinary weight — not status, not an error. */
@Composable
fun SetupLead(text: String) {
    Text(text, style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * Shows a small 20dp spinner beside a message, for use while a step waits on work. The default tag
 * lets tests find it, and a step showing more than one should pass distinct tags.
 */
@Composable
fun SetupWorking(text: String, tag: String = "SetupWorking") {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.testTag(tag)) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        Spacer(Modifier.width(12.dp))
        Text(text, style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * The steps as a spine: done ticked, current filled, the rest still numbered,
 * with the current step's name beneath.
 */
@Composable
private fun StepMarks(steps: List<SetupStep>, current: Int, finished: (Int) -> Boolean) {
    val cs = MaterialTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A connector is drawn before every mark except the first. For example, with four
            // steps and current = 2, the connectors before marks 1 and 2 are primary and the one
            // before mark 3 is the plain track.
            steps.forEachIndexed { i, step ->
                if (i > 0) {
                    // The rule between two marks: primary up to the current step,
                    // the plain track after it.
                    Box(
                        modifier = Modifier
                            .width(24.dp)
                            .height(2.dp)
                            .background(if (i <= current) cs.primary else cs.surfaceContainerHighest),
                    )
                }
                // This uses the same tag pattern as StepRow. Only one of the two guides is
                // composed at a time, because the tablet check picks either the list or these
                // marks.
                Box(
                    modifier = Modifier
                        .semantics { contentDescription = step.title }
                        .testTag("SetupStep${step.number}"),
                ) { StepMark(step.number, i == current, i != current && finished(i), size = 26) }
            }
        }
        Spacer(Modifier.height(8.dp))
        // getOrNull means an out-of-range current shows an empty name here instead of throwing.
        Text(
            steps.getOrNull(current)?.title ?: "",
            style = MaterialTheme.typography.titleMedium,
            color = cs.onSurface,
        )
    }
}

/**
 * Draws a round mark whose look depends on state, with current taking precedence over finished. A
 * current step has a primary background and its number; a finished step that is not current gets a
 * check mark on primaryContainer; any other step shows its number on the plain track colour.
 */
@Composable
private fun StepMark(number: Int, current: Boolean, finished: Boolean, size: Int = 28) {
    val cs = MaterialTheme.colorScheme
    val bg = when {
        current -> cs.primary
        finished -> cs.primaryContainer
        else -> cs.surfaceContainerHighest
    }
    Box(
        modifier = Modifier.size(size.dp).background(bg, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Both callers already clear finished for the current step, but the check is repeated here
        // so a mark that is both current and finished still shows its number. The icon is 60% of
        // the mark size, for example 15.6dp inside a 26dp mark or 16.8dp inside the default 28dp.
        if (finished && !current) {
            Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size((size * 0.6).dp),
                tint = cs.onPrimaryContainer)
        } else {
            Text("$number", style = MaterialTheme.typography.labelLarge,
                color = if (current) cs.onPrimary else cs.onSurfaceVariant)
        }
    }
}
