package com.obrevik.posv3.ui.receiving

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.common.localTablet
import com.obrevik.posv3.ui.common.tabletFrom

@Composable
fun ReceivingPageAt(
    model: ReceivingModel,
    reduceMotion: Boolean,
    bannerHost: @Composable (String, Boolean, () -> Unit, Modifier) -> Unit,
) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Whether this is a tablet depends on the width this box is given, not the whole screen.
        // Children read it through localTablet.
        val isTablet = maxWidth >= tabletFrom
        // Captured here because maxWidth is only readable inside BoxWithConstraints scope.
        val width = maxWidth
        CompositionLocalProvider(localTablet provides isTablet) {
            Column(Modifier.fillMaxSize()) {

                // slow above zero shows the bar, and above one switches the text to the
                // longer-wait message.
                AnimatedVisibility(
                    visible = model.slow > 0,
                    enter = fadeIn(Motion.enter()),
                    exit = fadeOut(Motion.exit()),
                ) {
                    Column(Modifier.fillMaxWidth()) {
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        Text(
                            Words.t(if (model.slow > 1) "working_long" else "working"),
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }

                val view = model.view
                // Keys carry the receiving or draft id, so moving from one slip or draft to
                // another counts as a new state and animates. Keeping the id in the same view does
                // not.
                val targetKey = when (view) {
                    RecvView.Register -> "register"
                    is RecvView.Slip -> "slip-${view.receivingId}"
                    is RecvView.Drafts -> "drafts"
                    is RecvView.Draft -> "draft-${view.draftId}"
                }
                // With reduced motion only short fades are used; otherwise fade plus a slight scale-in.
                val transition = remember<AnimatedContentTransitionScope<String>.() -> ContentTransform>(reduceMotion) {
                    {
                        if (reduceMotion) {
                            fadeIn(tween(120)) togetherWith fadeOut(tween(100))
                        } else {
                            (fadeIn(tween(220, easing = Motion.easeOut)) +
                                scaleIn(
                                    tween(220, easing = Motion.easeOut),
                                    initialScale = 0.97f,
                                )) togetherWith fadeOut(tween(180, easing = Motion.easeExit))
                        }
                    }
                }
                // weight(1f) gives the pages whatever height is left below the progress row, so
                // the bar never overlaps them.
                AnimatedContent(
                    targetState = targetKey,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    transitionSpec = transition,
                    label = "receiving",
                ) { k ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        // Dispatch on the animated key k, not on model.view, so the outgoing page
                        // keeps drawing its own content while it fades out. Both "drafts" and
                        // "draft-…" keys fall to DraftsView.
                        when {
                            k == "register" -> Register(model, isTablet, width, bannerHost)
                            k.startsWith("slip") -> SlipView(model)
                            else -> DraftsView(model, isTablet)
                        }
                    }
                }
            }
        }
    }
}
