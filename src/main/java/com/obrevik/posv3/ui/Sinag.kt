/*
 * Draws Sinag as a stack of image layers placed at fixed fractions of one square box and, when
 * motion is allowed, animates them from a single infinite transition. rememberSinagMotion builds
 * the looping values into a SinagMotion, Sinag passes them to per-layer graphicsLayer blocks, and
 * Layer sizes each drawable by its intrinsic aspect ratio. Values are read only inside those
 * blocks, so each frame redraws the layers without recomposing.
 */
package com.obrevik.posv3.ui

import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.StartOffsetType
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import com.obrevik.posv3.R
import com.obrevik.posv3.Words
import kotlin.random.Random

/** Sinag, drawn from layered art. Gently alive: rays turn slowly, eyes blink in turn, hands bob
 * opposite. Falls still under reduced motion or when [still] is set. */
@Composable
fun Sinag(size: Dp, modifier: Modifier = Modifier, still: Boolean = false) {
    // Reduced motion overrides an explicit still = false; either one stops every loop.
    val alive = !still && !rememberReduceMotion()
    BoxWithConstraints(
        modifier
            .size(size)
            .semantics { contentDescription = Words.t("sinag") },
    ) {
        // Null means no transition is created, and each layer below uses its rest value: no
        // rotation, eyes at full height, hands at zero offset.
        val breathe = if (alive) rememberSinagMotion() else null
        // Every layer is positioned and sized as a fraction of the full width; its height follows
        // the art's own aspect ratio.
        Layer(R.drawable.sinag_ring, maxWidth, 0f, 0f, 1f,
            Modifier.graphicsLayer { rotationZ = breathe?.turn?.value ?: 0f })
        Layer(R.drawable.sinag_face, maxWidth, 0.21417f, 0.22167f, 0.57167f)
        Layer(R.drawable.sinag_eye_l, maxWidth, 0.35f, 0.41583f, 0.085f, Modifier.graphicsLayer {
            scaleY = breathe?.blinkL?.value ?: 1f
            // The pivot sits a little below the eye's centre, so the blink squashes toward that
            // line.
            transformOrigin = TransformOrigin(0.5f, 0.58f)
        })
        Layer(R.drawable.sinag_eye_r, maxWidth, 0.56667f, 0.41667f, 0.085f, Modifier.graphicsLayer {
            scaleY = breathe?.blinkR?.value ?: 1f
            transformOrigin = TransformOrigin(0.5f, 0.58f)
        })
        Layer(R.drawable.sinag_mouth, maxWidth, 0.435f, 0.52833f, 0.13083f)
        Layer(R.drawable.sinag_hand_l, maxWidth, 0.18833f, 0.56333f, 0.14333f, Modifier.graphicsLayer {
            val bob = breathe?.bobL?.value ?: 0f
            // Offset scales with the hand's own drawn height: at bob 1 on a 40px-tall hand it
            // moves 2.4px down and tilts 3 degrees.
            translationY = 0.06f * bob * this.size.height
            rotationZ = bob * 3f
            transformOrigin = TransformOrigin(0.756f, 0.355f)
        })
        Layer(R.drawable.sinag_hand_r, maxWidth, 0.66917f, 0.56333f, 0.14167f, Modifier.graphicsLayer {
            val bob = breathe?.bobR?.value ?: 0f
            translationY = 0.06f * bob * this.size.height
            rotationZ = -bob * 3f
            transformOrigin = TransformOrigin(0.241f, 0.353f)
        })
    }
}

@Composable
private fun Layer(res: Int, sinag: Dp, x: Float, y: Float, w: Float, mod: Modifier = Modifier) {
    val art = painterResource(res)
    val iw = art.intrinsicSize.width
    // A width of zero or less would divide by zero, so such a layer is drawn square instead.
    val ratio = if (iw > 0f) art.intrinsicSize.height / iw else 1f
    // Both offsets are fractions of the full width; for example, x 0.21417 in a 120dp Sinag places
    // the face 25.7dp from the left.
    Box(Modifier.offset(x = sinag * x, y = sinag * y)) {
        Image(art, null, mod.size(width = sinag * w, height = sinag * w * ratio))
    }
}

@Composable
private fun rememberSinagMotion(): SinagMotion {
    val t = rememberInfiniteTransition("sinag")
    // Remembered so the starting angle survives recomposition, while each Sinag gets its own
    // random ray orientation.
    val angle0 = remember { Random.nextFloat() * 360f }
    // Spanning exactly 360 degrees lets each restart land on the same orientation, so the linear
    // turn never jumps.
    val turn = t.animateFloat(angle0, angle0 + 360f,
        infiniteRepeatable(tween(25_700, easing = LinearEasing)), "rays")
    val bobL = t.animateFloat(-1f, 1f,
        infiniteRepeatable(tween(1_365, easing = Motion.Sine), RepeatMode.Reverse), "hand-l")
    // Fast-forwarding 830ms into the 1365ms sweep puts the right hand out of step with the left
    // from the first frame.
    val bobR = t.animateFloat(-1f, 1f,
        infiniteRepeatable(tween(1_365, easing = Motion.Sine), RepeatMode.Reverse,
            StartOffset(830, StartOffsetType.FastForward)), "hand-r")
    // Start and target are both 1 because the keyframes set every value; the right eye's 60ms
    // delay makes it close just after the left.
    val blinkL = t.animateFloat(1f, 1f, blinkLoop(0), "eye-l")
    val blinkR = t.animateFloat(1f, 1f, blinkLoop(60), "eye-r")
    return remember {
        SinagMotion(turn, bobL, bobR, blinkL, blinkR)
    }
}

/** The running values of Sinag's loops, read by the layers at draw time. */
private class SinagMotion(
    val turn: State<Float>,
    val bobL: State<Float>,
    val bobR: State<Float>,
    val blinkL: State<Float>,
    val blinkR: State<Float>,
)

/** at 93% of the cycle the eyes close (~165ms) and reopen (~220ms); the rest sits open. */
private fun blinkLoop(delay: Int): InfiniteRepeatableSpec<Float> = infiniteRepeatable(
    animation = keyframes {
        durationMillis = 5_500
        1f at 0
        1f at 5_115
        /**
         * Closing to 0.1 rather than 0 leaves a thin sliver of the eye visible.
         */
        0.1f at 5_280
        1f at 5_500
    },
    initialStartOffset = StartOffset(delay, StartOffsetType.Delay),
)
