/*
 * Covers the app's content with a launch splash and removes it in one of two ways, chosen by the
 * reduce-motion setting. Animatables drive the entrance (rise moves the logo, name brings in the
 * title block) and the exit (open grows the hole, fade lowers opacity). A first effect plays the
 * entrance and sets slow after three seconds. A second effect, keyed on ready and skip, waits,
 * runs the exit, sets done and calls onDone. The done flag removes the splash layer and sets
 * LocalStarting to false for the content.
 */
package com.obrevik.posv3.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrevik.posv3.Words
import kotlin.math.hypot
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// The start-up splash. Unless motion is reduced it vanishes with a wipe IN
// REVERSE rather than a fade: the curtain stays full-size and a circular hole
// opens over the screen from the centre, revealing the app beneath.
//
// Past three seconds the caption says loading is slow, and a tap skips the
// remaining pause once the app is ready.

/**
 * True while the start-up splash is up.
 */
val LocalStarting = compositionLocalOf { false }

/**
 * Covers the app on launch and wipes away once [ready] is true; a tap skips the
 * pause before the wipe.
 *
 * The content is composed beneath it the whole time, so the wipe reveals screens
 * that are already running.
 */
@Composable
fun Start(
    ready: Boolean,
    onDone: () -> Unit,
    content: @Composable () -> Unit,
) {
    val reduce = rememberReduceMotion()
    val brand = LocalBrand.current

    // With reduced motion, rise and name start at 1, so the logo and title appear already in their
    // resting place.
    val rise = remember { Animatable(if (reduce) 1f else 0f) }
    val name = remember { Animatable(if (reduce) 1f else 0f) }
    val open = remember { Animatable(0f) }
    val fade = remember { Animatable(1f) }

    // After three seconds the caption switches to the slow-loading message.
    var slow by remember { mutableStateOf(false) }
    // Because skip is a key of the second effect, a tap restarts that effect, which cancels its
    // pending delay.
    var skip by remember { mutableStateOf(false) }
    // The done flag stops the exit from running again, and once set it drops the splash from
    // composition.
    var done by remember { mutableStateOf(false) }

    // Keyed on Unit, this runs once per entry into composition; the two launches run side by side,
    // with the title starting 350 ms after the logo.
    LaunchedEffect(Unit) {
        if (!reduce) {
            launch { rise.animateTo(1f, tween(900, easing = Motion.easeOut)) }
            launch {
                delay(350)
                name.animateTo(1f, tween(450, easing = Motion.easeOut))
            }
        }
        delay(3_000)
        slow = true
    }

    // A tap before ready only records skip, and the effect returns; when ready turns true the
    // effect re-runs and skips the hold.
    LaunchedEffect(ready, skip) {
        if (!ready || done) return@LaunchedEffect
        // Unless tapped, hold the splash briefly before it goes.
        if (!skip) delay(if (reduce) 300 else 1_400)
        if (reduce) {
            fade.animateTo(0f, tween(300, easing = Motion.easeExit))
        } else {
            // The fade starts 150 ms in and lasts 500 ms, so it ends at 650 ms, together with the
            // 650 ms wipe that the effect body waits on.
            launch { fade.animateTo(0f, tween(500, delayMillis = 150, easing = Motion.easeExit)) }
            open.animateTo(1f, tween(650, easing = Motion.easeInOut))
        }
        // The done flag is set only after the animations, so the splash stays composed for the
        // whole exit.
        done = true
        onDone()
    }

    Box(Modifier.fillMaxSize()) {
        // The app is composed from the first frame, behind the splash, so its
        // work starts before anyone can see it.
        CompositionLocalProvider(LocalStarting provides !done) { content() }

        if (!done) {
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        // Offscreen compositing lets BlendMode.Clear erase pixels within the
                        // splash's own layer, so the content shows through instead of a black
                        // disc.
                        compositingStrategy = CompositingStrategy.Offscreen
                        // Only reduced motion fades the whole layer; otherwise the layer stays
                        // opaque and only the logo and text fade, so the backdrop leaves only
                        // through the hole.
                        alpha = if (reduce) fade.value else 1f
                    }
                    .drawWithContent {
                        drawContent()
                        if (open.value > 0f) {
                            // The radius goes from zero to the half-diagonal, the centre-to-corner
                            // distance, so at open = 1 the circle covers every pixel; for
                            // 1080×1920 that is hypot(540, 960) ≈ 1101.
                            val radius = (hypot(size.width / 2f, size.height / 2f) * open.value)
                            drawCircle(
                                color = Color.Black,
                                radius = radius,
                                center = Offset(size.width / 2f, size.height / 2f),
                                blendMode = BlendMode.Clear,
                            )
                        }
                    }
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { skip = true },
            ) {
                // The line at 62% of the height divides logo from title, and the bottom canvas
                // starts there; an 800 dp height gives 496 dp.
                val splitTop = maxHeight * 0.62f
                val sky = if (brand.dark) {
                    listOf(Color(0xFF0C0A09), Color(0xFF1C1917), Color(0xFF3B2A12))
                } else {
                    listOf(brand.page, Color(0xFFFFF7ED), Color(0xFFFFE4C4))
                }

                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(sky)))

                // The logo is 168 dp on screens narrower than 600 dp and 220 dp otherwise.
                val logo = if (maxWidth < 600.dp) 168.dp else 220.dp
                // At rest the logo top sits 0.78 × logo above splitTop; at rise = 0 it is 0.90 ×
                // logo lower. For 168 dp that is from splitTop + 20.16 dp up to splitTop − 131.04
                // dp.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .offset(y = splitTop - logo * 0.78f + logo * 0.90f * (1f - rise.value))
                        .graphicsLayer { alpha = if (reduce) 1f else fade.value },
                ) {
                    Sinag(logo)
                }

                // The gradient ends at 35% of the canvas height, and the default clamp tile mode
                // holds its last colour below that.
                Canvas(Modifier.fillMaxWidth().height(maxHeight - splitTop).align(Alignment.BottomCenter)) {
                    drawRect(
                        androidx.compose.ui.graphics.Brush.verticalGradient(
                            if (brand.dark) listOf(Color(0xFF7C4A0B), Color(0xFF1C1917), Color(0xFF0C0A09))
                            else listOf(Color(0xFFFDBA74), Color(0xFFFFF7ED), brand.page),
                            endY = size.height * 0.35f,
                        ),
                    )
                }

                // The title block rests 28 dp below the split and starts 12 dp lower; in full
                // motion its alpha also follows fade during the exit.
                Column(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .offset(y = splitTop + 28.dp + 12.dp * (1f - name.value))
                        .graphicsLayer { alpha = name.value * (if (reduce) 1f else fade.value) }
                        .padding(horizontal = 24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        "Sample Register",
                        color = brand.ink,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(10.dp))
                    // The slow message shows only while not ready, so once ready the caption
                    // returns to the normal loading text.
                    Text(
                        if (slow && !ready) Words.t("loading_slow") else Words.t("loading"),
                        color = brand.muted,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}
