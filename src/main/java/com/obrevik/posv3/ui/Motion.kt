package com.obrevik.posv3.ui

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

/**
 * === Motion ===
 *
 * The motion language for the app.
 * Use these constants everywhere — never inline a number.
 */
object Motion {
    // ── Durations (ms) ──────────────────────────────────────────────
    const val PRESS = 100   // press-scale down
    const val RELEASE = 160   // release to rest
    const val MICRO = 150
    const val PAGE = 220
    /**
     * Each entrance runs longer than its exit: sheets 350/280, dialogs 250/200, menus 200/160 ms.
     */
    const val SHEET_IN = 350
    const val SHEET_OUT = 280
    const val DIALOG_IN = 250
    const val DIALOG_OUT = 200
    const val MENU_IN = 200
    const val MENU_OUT = 160
    const val PULSE = 300
    const val STAGGER = 30    // per-item delay
    const val STAGGER_CAP = 10
    const val SHARED = 400

    // ── Easings ─────────────────────────────────────────────────────
    /** decelerate-out. */
    val EaseOut = CubicBezierEasing(0.22f, 1f, 0.36f, 1f)
    /** symmetric — pulses. */
    val EaseInOut = CubicBezierEasing(0.65f, 0f, 0.35f, 1f)
    /** accelerate-in — exits. */
    val EaseExit = CubicBezierEasing(0.4f, 0f, 1f, 1f)
    /** sine-like in-out. */
    val Sine = CubicBezierEasing(0.37f, 0f, 0.63f, 1f)
    // The screens name the same curves in lower case; own JVM names keep the getters apart from
    // the upper-case ones (getEaseOut...), which differ only in case there.
    @get:JvmName("easeOutCurve") val easeOut get() = EaseOut
    @get:JvmName("easeInOutCurve") val easeInOut get() = EaseInOut
    @get:JvmName("easeExitCurve") val easeExit get() = EaseExit

    /**
     * With no argument this is a 200 ms decelerating tween, since the default is MENU_IN.
     */
    fun <T> enter(ms: Int = MENU_IN) = tween<T>(ms, easing = EaseOut)
    /**
     * Defaults to RELEASE, 160 ms, the same length as MENU_OUT.
     */
    fun <T> exit(ms: Int = RELEASE) = tween<T>(ms, easing = EaseExit)
    /** Items moving to a new place in a list settle there at page speed. */
    fun <T> settle(ms: Int = PAGE) = tween<T>(ms, easing = EaseOut)
}
