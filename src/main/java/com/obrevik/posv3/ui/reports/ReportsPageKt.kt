package com.obrevik.posv3.ui.reports

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.rememberReduceMotion
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.rememberPageWork
import com.obrevik.posv3.ui.common.tabletFrom
import com.obrevik.posv3.ui.readings.ReadingsView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Reports page: builds a model for the session and shows it. */
@Composable
fun ReportsPage(session: Session) {
    val ready = rememberPageWork(session)
    // Rebuilt only when the session changes, so ready is captured once per session.
    val model = remember(session) { ReportsModel(session, ready) }
    ReportsPageOf(model)
}

/** Drives a caller-owned model. */
@Composable
fun ReportsPageOf(model: ReportsModel) {
    // The application context outlives the Activity, so the refresh holds no Activity reference.
    val appContext = LocalContext.current.applicationContext
    val reduceMotion = rememberReduceMotion()
    // Keyed on the model, so a new model cancels the running refresh and starts another.
    // Main.immediate runs it at once when already on the main thread, without waiting for a
    // redispatch.
    LaunchedEffect(model) {
        launch(Dispatchers.Main.immediate) { refreshReports(model, appContext) }
    }
    // Back is taken only off the tiles. On the tiles it passes to the enclosing handler.
    BackHandler(enabled = model.shown != ReportsShown.Tiles) { model.back() }
    BoxWithConstraints(
        modifier =
            Modifier.fillMaxSize()
                .background(MaterialTheme.colorScheme.surface)
                .testTag("ReportsRoot")
    ) {
        // Decided by the width this page gets, not the full screen.
        val tablet = maxWidth >= tabletFrom
        CompositionLocalProvider(LocalTablet provides tablet) {
            val shown = model.shown
            AnimatedContent(
                targetState = shown,
                modifier = Modifier.fillMaxSize(),
                transitionSpec = {
                    if (reduceMotion) {
                        // Reduced motion keeps only short fades, with no scaling.
                        fadeIn(tween(120)) togetherWith fadeOut(tween(100))
                    } else {
                        // The new page fades and grows from 97% over 220 ms. The old one fades out
                        // in 180 ms, so it is gone first.
                        fadeIn(tween(220, easing = Motion.easeOut)) +
                            scaleIn(
                                animationSpec = tween(220, easing = Motion.easeOut),
                                initialScale = 0.97f
                            ) togetherWith
                                fadeOut(tween(180, easing = Motion.easeExit))
                    }
                },
                label = "reports"
            ) { page ->
                when (page) {
                    ReportsShown.Tiles -> TilesView(model)
                    is ReportsShown.Report ->
                        ReportView(
                            page.model,
                            model::back,
                            { report, segments -> model.openReport(report, segments) }
                        )
                    is ReportsShown.Reading -> {
                        val onOpenCashups = model::openCashups
                        val title = l("module_reports")
                        ReadingsView(
                            page.model,
                            title,
                            model::back,
                            onOpenCashups
                        )
                    }
                    ReportsShown.Cashups -> CashupsInPlace(model)
                }
            }
        }
    }
}
