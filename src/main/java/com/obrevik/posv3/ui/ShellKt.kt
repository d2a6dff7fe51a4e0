package com.obrevik.posv3.ui

import android.app.Activity
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.localInShell

// Back first closes an open account page, then the "me" page, then returns to the
// home page; on the home page it sends the task to the background.
private fun onShellBack(
    home: String,
    activity: Activity?,
    accountState: MutableState<String?>,
    meState: MutableState<Boolean>,
    pageState: MutableState<String>,
) {
    // Each press clears only the topmost layer, so it always undoes whatever ShellBody is
    // currently showing.
    if (accountState.value != null) {
        accountState.value = null
    } else if (meState.value) {
        meState.value = false
    } else if (pageState.value != home) {
        pageState.value = home
    } else {
        // The task is sent to the background rather than finished; with a null activity, back does
        // nothing here.
        activity?.moveTaskToBack(true)
    }
}

// Picks between the "me" page, an account page, or a module page and animates the switch.
@Composable
internal fun ShellBody(
    session: Session, modules: List<AppModule>,
    onPrimary: () -> Unit, onSecondary: () -> Unit, onTertiary: () -> Unit,
    onSelect: (String) -> Unit,
    pageState: androidx.compose.runtime.MutableState<String>,
    meState: androidx.compose.runtime.MutableState<Boolean>,
    accountState: androidx.compose.runtime.MutableState<String?>,
    quick: Boolean,
    modifier: Modifier,
) {
    val account = accountState.value
    // Precedence is account, then "me", then page, matching the order back closes them; an account
    // id "x" becomes "account:x", so it cannot be confused with "me".
    val target = when {
        account != null -> "account:$account"
        meState.value -> "me"
        else -> pageState.value
    }
    // Animation runs only when the target string changes.
    AnimatedContent(
        targetState = target,
        modifier = modifier,
        transitionSpec = {
            if (quick) {
                // Quick mode drops the scale and easing and uses shorter fades.
                fadeIn(tween(120), initialAlpha = 0f) togetherWith
                    fadeOut(tween(100), targetAlpha = 0f)
            } else {
                (fadeIn(tween(220, easing = Motion.easeOut), initialAlpha = 0f) +
                    scaleIn(
                        tween(220, easing = Motion.easeOut),
                        initialScale = 0.97f,
                    )) togetherWith fadeOut(tween(180, easing = Motion.easeExit), targetAlpha = 0f)
            }
        },
        label = "page",
    ) { id ->
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            CompositionLocalProvider(localInShell provides true) {
                when {
                    id == "me" -> MePage(session, onPrimary, onSecondary, onTertiary, onSelect)
                    // An unknown account or module id renders NoModules instead of an empty box.
                    id.startsWith("account:") ->
                        OfficeOwnPages.find(id.removePrefix("account:"))?.page?.invoke(session)
                            ?: NoModules()
                    else -> modules.firstOrNull { it.id == id }?.page?.invoke(session) ?: NoModules()
                }
            }
        }
    }
}
