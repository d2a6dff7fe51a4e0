package com.obrevik.posv3.ui.receiving

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.rememberReduceMotion

/**
 * The default form draws nothing, so no supplier form appears unless a caller passes one.
 */
private val AddSupplier: @Composable (Session, (Long, String) -> Unit, (Throwable) -> Unit, () -> Unit) -> Unit =
    { _, _, _, _ -> }

@Composable
fun ReceivingPage(
    session: Session,
    supplierForm: @Composable (Session, (Long, String) -> Unit, (Throwable) -> Unit, () -> Unit) -> Unit =
        AddSupplier,
) = ReceivingPageAt(session, RecvView.Register, supplierForm)

/** Starts the receiving page at the given view. */
@Composable
fun ReceivingPageAt(
    session: Session,
    start: RecvView,
    supplierForm: @Composable (Session, (Long, String) -> Unit, (Throwable) -> Unit, () -> Unit) -> Unit =
        AddSupplier,
) {
    val scope = rememberCoroutineScope()
    // Keyed on session only: a new session builds a new model, but `start` is read just once, so a
    // later change to it does not move the view.
    val m = remember(session) { ReceivingModel(session, scope, start) }
    val reduceMotion = rememberReduceMotion()

    // Runs once per model; the blocks below reuse `start` as their retry action.
    LaunchedEffect(m) { m.start() }

    // Hardware Back: a draft editor goes to the drafts list, any other view
    // goes back to the register. At the register root, or while `refused` is
    // set, Back is left to the system.
    BackHandler(enabled = m.view != RecvView.Register && m.refused == null) {
        if (m.view is RecvView.Draft) m.backToDrafts() else m.backToReceiving()
    }

    BoxWithConstraints(Modifier.fillMaxSize().aboveKeyboard()) {
        // Passes the measured width down; the 2000.dp default applies only to calls that omit it.
        ReceivingPage(m, reduceMotion, supplierForm, maxWidth)
    }
}

@Composable
private fun ReceivingPage(
    m: ReceivingModel,
    reduceMotion: Boolean,
    addSupplier: @Composable (Session, (Long, String) -> Unit, (Throwable) -> Unit, () -> Unit) -> Unit,
    maxWidth: Dp = 2000.dp,
) {
    val c = receivingColors()

    Column(
        Modifier.background(c.bg).padding(top = 74.dp, start = 22.dp, end = 22.dp, bottom = 18.dp),
    ) {
        // Refusals render as a calm block over the content.
        Box(Modifier.fillMaxSize()) {
            SegmentedDetails(m, reduceMotion, addSupplier, maxWidth)
            Box(Modifier.fillMaxSize().background(c.bg.copy(alpha = 0.94f)), contentAlignment = Alignment.Center) {
                val entitlement = m.refused
                // Order matters: the feature-off check must come before the plain refused case. A
                // null `featureOn` does not count as off.
                when {
                    entitlement == null -> Unit
                    entitlement && m.featureOn == false -> FeatureOffBlock(m.session)
                    entitlement -> RefusedBlock(m.session, m::start)
                    else -> VerifyingBlock(m.session, m::start)
                }
            }
        }
    }
}
