/*
 * Renders a sign-in screen for an OpenDevice and turns the entered PIN into a Session passed to
 * onSignedIn. It stacks everything in one column on narrow screens and splits brand stage and card
 * on wide ones. The selected person id, picker visibility and typed name are held with
 * rememberSaveable; PIN, creation mode and the shown problem use plain remember. Both layouts hand
 * the same state and callbacks to SignInCard. Its submit callback launches a coroutine that tries
 * online sign-in first, then first-run creation, then a local or recovering PIN check.
 */
package com.obrevik.posv3.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.shop.OpenDevice
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.SignInPerson
import kotlinx.coroutines.launch

// Sign-in screen. Sets up the remembered state, picks the initial and current person,
// and lays out the screen's content.
@Composable
fun SignIn(
    device: OpenDevice,
    lastPerson: Long?,
    onPair: (() -> Unit)? = null,
    onStartFree: (() -> Unit)? = null,
    onForgot: (() -> Unit)? = null,
    onSignedIn: (Session) -> Unit,
) {
    val brand = LocalBrand.current
    // The people list is keyed on device, so it is re-read only when a different OpenDevice
    // instance arrives.
    val people = remember(device) { device.people() }
    var selectedId by rememberSaveable {
        // The initial pick is lastPerson when given, else the first usable person, else the first
        // person, else null for an empty list. Since rememberSaveable has no keys, a later change
        // to lastPerson does not move the selection.
        mutableStateOf(lastPerson ?: people.firstOrNull { it.usable }?.id ?: people.firstOrNull()?.id)
    }
    var showPicker by rememberSaveable { mutableStateOf(false) }
    var typedName by rememberSaveable { mutableStateOf("") }
    // The PIN is kept with remember, not rememberSaveable, so it starts empty again after
    // recreation while the selection survives.
    var pin by remember { mutableStateOf("") }
    var creating by remember { mutableStateOf(false) }
    var problem by remember { mutableStateOf<Problem?>(null) }
    val scope = rememberCoroutineScope()
    // This is null when selectedId is null, is -1 (creating), or matches no person, which also
    // disables the id-2 forgot check below.
    val selected = people.firstOrNull { it.id == selectedId }

    // Username to sign in with online, or null when the local PIN check applies.
    fun onlineUsername(): String? {
        // With no server, every sign-in goes through the local PIN check.
        if (device.server == null) return null
        // In picker mode only the typed name counts; a blank name gives null. A name that matches
        // a usable known person also gives null, so that person signs in locally. An unknown name,
        // or one matching an unusable person, is returned for online sign-in.
        if (showPicker) {
            val name = typedName.trim()
            if (name.isNotEmpty()) {
                val known = device.byUsername(people, name)
                if (known == null || !known.usable) return name
            }
            return null
        }
        // Outside the picker, the selected person goes online only when not usable and with a
        // non-blank username. For example, a usable person returns null and uses the PIN check.
        return selected?.takeUnless { it.usable }?.username?.takeIf { it.isNotBlank() }
    }

    // Recovery is offered only on the Free tier, when a forgot handler is given and the device allows it.
    val recoveryOffered = remember(device) {
        // An exception from recoveryOffered() counts as false. The value is recomputed only when
        // device changes.
        device.free && onForgot != null && runCatching { device.device.recoveryOffered() }.getOrDefault(false)
    }
    // The forgot handler is exposed only with the picker closed and the person with id 2 selected.
    // Its non-null value also switches submit to signInRecovering.
    val onForgotPin = if (recoveryOffered && !showPicker && selected?.id == 2L) onForgot else null

    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .systemBarsPadding()
            .imePadding(),
    ) {
        // The layout is chosen by width: a 411dp-wide screen gets the phone column, an 800dp one
        // the tablet row.
        if (maxWidth < 520.dp) {
            // ── Phone: full-width stack ───────────────────────────────────────────────────────
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp, vertical = 28.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                SignInHeader(device, onPair, onStartFree, this)
                Spacer(Modifier.height(36.dp))
                SignInCard(
                    people,
                    selected,
                    device,
                    showPicker,
                    pin,
                    typedName,
                    creating,
                    problem,
                    onForgotPin,
                    { showPicker = it },
                    {
                        // Choosing a person closes the picker and clears the PIN and typed name;
                        // any shown problem stays until the next submit or typing.
                        selectedId = it
                        showPicker = false
                        pin = ""
                        typedName = ""
                    },
                    {
                        // Editing the name clears the current problem.
                        typedName = it
                        problem = null
                    },
                    {
                        // The id -1 leaves no person selected, and the creating flag routes submit
                        // to firstRun.
                        selectedId = -1L
                        creating = true
                        showPicker = false
                        pin = ""
                        problem = null
                    },
                    { creating = false },
                    { pin = it },
                    {
                        // The coroutine reads pin, creating and typedName through the state
                        // delegates when it runs, so it sees their current values.
                        scope.launch {
                            problem = null
                            // Sign in online when there is an online username; otherwise fall back
                            // to the local PIN check (below).
                            val u = onlineUsername()
                            // A thrown exception or a null result from signInOnline both leave
                            // online null, so control falls through to the local branches.
                            val online = u?.let { uname ->
                                runCatching { device.signInOnline(uname, pin, people) }.getOrNull()
                            }
                            if (online != null) {
                                onSignedIn(online)
                            } else if (creating) {
                                // A non-null Problem from firstRun is shown; null means success,
                                // and the new person is then signed in with the same PIN.
                                device.firstRun(typedName, pin)?.let { problem = it } ?: onSignedIn(device.signIn(pin)!!)
                            } else {
                                (if (onForgotPin != null) {
                                    device.signInRecovering(pin)
                                } else {
                                    device.signIn(pin)
                                })?.let {
                                    // A null from either check shows "Wrong PIN.".
                                    onSignedIn(it)
                                } ?: run { problem = Problem("Wrong PIN.") }
                            }
                        }
                    },
                )
                Spacer(Modifier.height(12.dp))
            }
        } else {
            // ── Tablet: brand stage left, the card right ──────────────────────────────────────
            Row(Modifier.fillMaxSize()) {
                // Weights 1.4 to 1 give the brand stage 1.4/2.4 of the width. At 1000dp that is
                // about 583dp for the stage and 417dp for the card column.
                BrandStage(device, Modifier.weight(1.4f).height(maxHeight))
                Column(
                    Modifier
                        .weight(1f)
                        .height(maxHeight)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 40.dp, vertical = 36.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // These callbacks duplicate the phone layout's, so a change to one needs the
                    // same change in the other.
                    SignInCard(
                        people,
                        selected,
                        device,
                        showPicker,
                        pin,
                        typedName,
                        creating,
                        problem,
                        onForgotPin,
                        { showPicker = it },
                        {
                            selectedId = it
                            showPicker = false
                            pin = ""
                            typedName = ""
                        },
                        {
                            typedName = it
                            problem = null
                        },
                        {
                            selectedId = -1L
                            creating = true
                            showPicker = false
                            pin = ""
                            problem = null
                        },
                        { creating = false },
                        { pin = it },
                        {
                            scope.launch {
                                problem = null
                                // The same order applies as on phone: online, then firstRun while
                                // creating, then the recovering or plain PIN check.
                                val u = onlineUsername()
                                val online = u?.let { uname ->
                                    runCatching { device.signInOnline(uname, pin, people) }.getOrNull()
                                }
                                if (online != null) {
                                    onSignedIn(online)
                                } else if (creating) {
                                    device.firstRun(typedName, pin)?.let { problem = it } ?: onSignedIn(device.signIn(pin)!!)
                                } else {
                                    (if (onForgotPin != null) {
                                        device.signInRecovering(pin)
                                    } else {
                                        device.signIn(pin)
                                    })?.let {
                                        onSignedIn(it)
                                    } ?: run { problem = Problem("Wrong PIN.") }
                                }
                            }
                        },
                    )
                    // The 12dp gap under the card matches the phone column's trailing spacer.
                    Spacer(Modifier.height(12.dp))
                }
            }
        }

        // ── Bottom chrome ─────────────────────────────────────────────────────────────────────
        BottomChrome(onPair, onStartFree, Modifier.align(Alignment.BottomCenter).fillMaxWidth())
    }
}
