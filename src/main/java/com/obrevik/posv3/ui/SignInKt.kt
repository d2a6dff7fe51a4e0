/*
 * Builds the sign-in screen of a till device and runs the sign-in it submits. SignIn keeps the
 * screen state: the saved person id, the other-user mode flag, the username, the password, a
 * working flag and the current problem. It hands that state to SignInContent, which lays out
 * Middle and People in a wide or a narrow arrangement and passes them lambdas that change the
 * state. Submitting goes through signInAction, which asks onlineUsername whether to check the
 * details with the shop server (signInOnline) or against the device's own people (Session.unlock).
 * Either a Session reaches onSignedIn or a Problem is stored and shown by Middle; TestShopBanner,
 * Avatar and day are display helpers.
 */
package com.obrevik.posv3.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.imePadding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.OpenDevice
import com.obrevik.posv3.shop.PeopleList
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.SignInPerson
import com.obrevik.posv3.shop.sync.NoAnswerException
import com.obrevik.posv3.shop.sync.SetupFlow
import androidx.compose.material3.FilledIconButton
import com.obrevik.posv3.ui.common.TextButton
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Sign-in screen: the device's people and a password for the chosen one, or another user's
 *  username and password; a test shop shows its banner with the pair and start-free actions. */
@Composable
fun SignIn(
    device: OpenDevice,
    lastPerson: Long?,
    onPair: (() -> Unit)? = null,
    onStartFree: (() -> Unit)? = null,
    onForgot: (() -> Unit)? = null,
    onSignedIn: (Session) -> Unit,
) {
    // Read once per OpenDevice: recompositions reuse this list, and only a different device
    // reloads it.
    val people = remember(device) { device.people() }
    // The last person signed in, else the first usable one, else the first one.
    val selectedId = rememberSaveable { mutableStateOf(lastPerson ?: people.firstOrNull { it.usable }?.id ?: people.firstOrNull()?.id) }
    // True while the form is in other-user mode with a username field; SignInContent receives it
    // as peopleExpanded and signInAction as usingUsername.
    val other = rememberSaveable { mutableStateOf(false) }
    // Saved across recreation, unlike the password below, so a half-typed username is kept.
    val username = rememberSaveable { mutableStateOf("") }
    // The password is not saved across recreation.
    val password = remember { mutableStateOf("") }
    // True while a sign-in coroutine runs; it disables the fields and buttons, and signInAction
    // returns at once while it is set.
    val working = remember { mutableStateOf(false) }
    // Set by signInAction on failure and cleared on every edit, person pick, switch to other user
    // or back tap, so a message never outlives the input that caused it.
    val problem = remember { mutableStateOf<Problem?>(null) }
    // Coroutines launched by signInAction run in this scope and are cancelled when SignIn leaves
    // the composition.
    val scope = rememberCoroutineScope()
    // Looked up again on every recomposition from the saved id; it is null when the id matches
    // nobody, for example a lastPerson no longer on this device, and Middle then shows no password
    // field unless other-user mode is on.
    val selected = people.firstOrNull { it.id == selectedId.value }
    // Recovery is offered only on a free shop whose device allows it; a failing check offers none.
    val recovery = remember(device) { device.free && runCatching { device.device.recoveryOffered() }.getOrDefault(false) }
    // BoxWithConstraints supplies the maxWidth that SignInContent uses to pick its layout;
    // imePadding keeps the form above the on-screen keyboard.
    BoxWithConstraints(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface).systemBarsPadding().imePadding()) {
        // The arguments are positional: onPair and onStartFree become SignInContent's
        // onTestShopTap and onCollapseShopCode, and onForgot is passed only when recovery is true,
        // otherwise null, which hides Middle's forgot button.
        SignInContent(device, onPair, onStartFree, selected, username, password, working, problem, people, selectedId, other, scope, onSignedIn, onForgot.takeIf { recovery })
    }
}

// The username to sign in with online, or null when the device's own check applies: only with a
// server, for a typed username that matches no usable person here, or a picked person who is no
// longer usable here and has a username.
private fun onlineUsername(
    device: OpenDevice,
    list: List<SignInPerson>,
    person: SignInPerson?,
    usingUsername: MutableState<Boolean>,
    username: MutableState<String>,
): String? {
    // With no server every sign-in is checked on the device.
    if (device.server == null) return null
    if (usingUsername.value) {
        // Trimmed first, so a typed "  ann " is looked up as "ann" and also sent online as "ann".
        val name = username.value.trim()
        if (name.isEmpty()) return null
        val known = device.byUsername(list, name)
        // A typed name that matches a usable person here returns null, so the device checks it; an
        // unknown name, or a match that is no longer usable, returns the trimmed name for the
        // server.
        return if (known == null || !known.usable) name else null
    }
    // In picked-person mode: a usable person or no person gives null; an unusable person gives
    // their username, and a blank username gives null.
    return person?.takeUnless { it.usable }?.username?.takeIf { it.isNotBlank() }
}

// This part of the SignIn screen content lays out the sign-in form in a wide or narrow
// arrangement, wiring the form's state and callbacks into the people list and the middle section.
@Composable
private fun BoxWithConstraintsScope.SignInContent(
    device: OpenDevice,
    onTestShopTap: (() -> Unit)?,
    onCollapseShopCode: (() -> Unit)?,
    selectedPerson: SignInPerson?,
    name: MutableState<String>,
    pin: MutableState<String>,
    flag: MutableState<Boolean>,
    problem: MutableState<Problem?>,
    people: List<SignInPerson>,
    selectedId: MutableState<Long?>,
    peopleExpanded: MutableState<Boolean>,
    scope: CoroutineScope,
    onLoggedIn: (Session) -> Unit,
    onBannerAction: (() -> Unit)?,
) {
    // Widths of 720dp and up get the side-by-side layout; for example 800dp is wide and 600dp
    // falls to the single column.
    val wide = maxWidth >= 720.dp
    Column(
        Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The banner sits above both layouts and gets onTestShopTap and onCollapseShopCode as its
        // pair and start-free actions.
        if (device.testShop) TestShopBanner(onTestShopTap, onCollapseShopCode)
        if (wide) {
            // WIDE LAYOUT ------------------------------------------
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // The form is centred in the remaining space and capped at 420dp wide.
                Box(
                    Modifier
                        .align(Alignment.Center)
                        .widthIn(max = 420.dp)
                        .padding(24.dp)
                ) {
                // Each edit lambda writes the new text and clears the problem, so an error
                // disappears as soon as the user starts correcting the input.
                Middle(
                    person = selectedPerson,
                    other = peopleExpanded.value,
                    username = name.value,
                    onUsername = {
                        name.value = it
                        problem.value = null
                    },
                    password = pin.value,
                    onPassword = {
                        pin.value = it
                        problem.value = null
                    },
                    working = flag.value,
                    problem = problem.value,
                    onGo = remember(device, peopleExpanded, name, people, selectedPerson, scope, onLoggedIn) { {
                        // The states are passed as MutableState objects, so the remembered lambda
                        // reads the current username, password and working flag when it runs, not
                        // the values at the time it was remembered.
                        signInAction(
                            scope,
                            device,
                            people,
                            selectedPerson,
                            flag,
                            peopleExpanded,
                            name,
                            pin,
                            problem,
                            onLoggedIn
                        )
                    } },
                    onBannerAction,
                    device.free,
                    onBack = {
                        peopleExpanded.value = false
                        problem.value = null
                    }
                )
                }
                // The people list is pinned to the bottom-left corner, 320dp wide, and scrolls on
                // its own, separately from the form.
                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .width(320.dp)
                        .padding(16.dp).verticalScroll(rememberScrollState())
                ) {
                    // Picking a person leaves other-user mode and clears the password, so a
                    // password typed for one person is never submitted for another.
                    People(people, selectedId.value, peopleExpanded.value, {
                        selectedId.value = it
                        peopleExpanded.value = false
                        pin.value = ""
                        problem.value = null
                    }, {
                        // Choosing another user switches the form to username mode and clears the
                        // password; the username typed earlier is kept.
                        peopleExpanded.value = true
                        pin.value = ""
                        problem.value = null
                    })
                }
            }
        } else {
            // COLUMN LAYOUT ----------------------------------------
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Same wiring as in the wide layout; the two Middle and People calls must be kept
                // in step when either is changed.
                Middle(
                    person = selectedPerson,
                    other = peopleExpanded.value,
                    username = name.value,
                    onUsername = {
                        name.value = it
                        problem.value = null
                    },
                    password = pin.value,
                    onPassword = {
                        pin.value = it
                        problem.value = null
                    },
                    working = flag.value,
                    problem = problem.value,
                    onGo = remember(device, peopleExpanded, name, people, selectedPerson, scope, onLoggedIn) { {
                        signInAction(
                            scope,
                            device,
                            people,
                            selectedPerson,
                            flag,
                            peopleExpanded,
                            name,
                            pin,
                            problem,
                            onLoggedIn
                        )
                    } },
                    onBannerAction,
                    device.free,
                    onBack = {
                        peopleExpanded.value = false
                        problem.value = null
                    }
                )
                Spacer(Modifier.height(24.dp))
                // In the narrow layout the people list follows the form inside the same scrolling
                // column.
                People(people, selectedId.value, peopleExpanded.value, {
                    selectedId.value = it
                    peopleExpanded.value = false
                    pin.value = ""
                    problem.value = null
                }, {
                    peopleExpanded.value = true
                    pin.value = ""
                    problem.value = null
                })
            }
        }
    }
}

// Submits the sign-in form: online when an online username applies, otherwise against the
// device's own people. Problems are reported through the problem state; nothing runs while
// a sign-in is already working.
private fun signInAction(
    scope: CoroutineScope,
    device: OpenDevice,
    list: List<SignInPerson>,
    person: SignInPerson?,
    working: MutableState<Boolean>,
    usingUsername: MutableState<Boolean>,
    username: MutableState<String>,
    password: MutableState<String>,
    problem: MutableState<Problem?>,
    onSignedIn: (Session) -> Unit,
) {
    // A second submit while one is running, for example a repeated keyboard Go, is ignored.
    if (working.value) {
        return
    }
    // A non-null name means the server decides; null falls through to the device's own check
    // below.
    val online = onlineUsername(device, list, person, usingUsername, username)
    if (online != null) {
        // An empty password is rejected before any network call; the password is not trimmed, so
        // one made only of spaces passes this check.
        if (password.value.isEmpty()) {
            problem.value = Problem(
                Words.t("problem_password_needed"),
                Words.t("fix_password_needed"),
            )
            return
        }
        // The flag is set and the old problem cleared before launching, so the form disables at
        // once rather than when the coroutine starts.
        working.value = true
        problem.value = null
        scope.launch {
            try {
                // Returns a session or a refusal Problem; the server is read again inside, and
                // with none both halves come back null.
                val result = signInOnline(device, online, password.value)
                // Cleared once the server has answered, whether it accepted or refused; if the
                // call throws, the password stays in the field.
                password.value = ""
                if (result.first != null) {
                    onSignedIn(result.first!!)
                } else {
                    // On refusal this shows the server's problem; when both halves are null it
                    // simply leaves the problem cleared.
                    problem.value = result.second
                }
            } catch (e: NoAnswerException) {
                // NoAnswerException gets its own no-server message; it must stay above the
                // Throwable catch, because Kotlin uses the first catch clause that matches.
                problem.value = Problem(
                    Words.t("sync_no_server"),
                    Words.t("sync_no_server_fix"),
                )
            } catch (throwable: Throwable) {
                // Any other failure is turned into a message by problemOf.
                problem.value = problemOf(throwable)
            } finally {
                // Runs on success, refusal, error and cancellation alike, so the form never stays
                // disabled.
                working.value = false
            }
        }
        // Stops here so the device check below does not also run for the same submit.
        return
    }
    // The device path: the person comes from the typed username in other-user mode, else from the
    // picked person.
    val chosen = if (usingUsername.value) {
        // A blank name, such as "   ", is rejected with its own message before any lookup.
        if (username.value.isBlank()) {
            problem.value = Problem(
                Words.t("signin_username_needed"),
                Words.t("signin_username_needed_fix"),
            )
            return
        }
        // An unknown name reports the problem with the trimmed name filled into the message.
        device.byUsername(list, username.value) ?: run {
            problem.value = Problem(
                Words.t("signin_unknown_user", username.value.trim()),
                Words.t("signin_unknown_user_fix"),
            )
            return
        }
    } else {
        // With no person picked, nothing happens and no problem is shown.
        person ?: return
    }
    // Same empty-password rule as the online path.
    if (password.value.isEmpty()) {
        problem.value = Problem(
            Words.t("problem_password_needed"),
            Words.t("fix_password_needed"),
        )
        return
    }
    working.value = true
    problem.value = null
    scope.launch {
        try {
            // Session.unlock checks the password for the chosen person; anything it throws becomes
            // a problem below.
            val session = Session.unlock(device, chosen, password.value)
            // Cleared only on success; after a failed unlock the password stays in the field to be
            // corrected.
            password.value = ""
            onSignedIn(session)
        } catch (throwable: Throwable) {
            problem.value = problemOf(throwable)
        } finally {
            working.value = false
        }
    }
}

// Banner shown while signed in to a test shop, with optional pair / start-free actions.
@Composable
fun TestShopBanner(onPair: (() -> Unit)? = null, onStartFree: (() -> Unit)? = null) {
    val colors = LocalBrand.current
    // The card colour follows the brand's dark flag: a deep brown on dark themes, a pale cream
    // otherwise.
    val cardColor = if (colors.dark) Color(0xFF3B2A12) else Color(0xFFFFFBEB)
    Surface(modifier = Modifier.fillMaxWidth(), color = cardColor) {
        BoxWithConstraints {
            // Below 600dp the actions move to a row of their own under the message.
            val narrowBanner = maxWidth < 600.dp
            val hasActions = onPair != null || onStartFree != null
            // The same action buttons are composed either inline or in the second row, never in
            // both places.
            val actions = @Composable {
                if (onStartFree != null) {
                    TextButton(
                        onClick = onStartFree,
                        modifier = Modifier.testTag("FreeStartOffer"),
                    ) { Text(Words.t("test_shop_banner_start_real")) }
                }
                if (onPair != null) {
                    TextButton(
                        onClick = onPair,
                        modifier = Modifier.testTag("PairStart"),
                    ) { Text(Words.t("test_shop_banner_pair")) }
                }
            }
            Column {
                // The bottom padding drops to 0dp when an action row follows; for example, a 500dp
                // screen with onPair set gets 0dp here and 4dp otherwise.
                Row(
                    Modifier
                        .padding(
                            start = 16.dp,
                            top = 4.dp,
                            end = 8.dp,
                            bottom = if (narrowBanner && hasActions) 0.dp else 4.dp,
                        )
                        .heightIn(min = 40.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Outlined.Info, null, Modifier.size(18.dp), tint = colors.warning)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        Words.t("test_shop_banner"),
                        Modifier.weight(1f),
                        color = colors.ink,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // On wide banners the actions sit at the end of the message row, after the
                    // text takes the remaining width.
                    if (hasActions && !narrowBanner) {
                        Spacer(Modifier.width(8.dp))
                        actions()
                    }
                }
                // On narrow screens the actions get their own row, aligned to the end.
                if (hasActions && narrowBanner) {
                    // Aligned to the end of the column, so on a narrow banner the buttons sit on
                    // the right under the text.
                    Row(
                        Modifier.align(Alignment.End).padding(end = 8.dp),
                        verticalAlignment = Alignment.Top,
                    ) { actions() }
                }
            }
        }
    }
}

// The middle of the sign-in screen: the avatar, the title, the username and password
// fields, the buttons and the problem notice.
@Composable
private fun Middle(
    person: SignInPerson?,
    other: Boolean,
    username: String, onUsername: (String) -> Unit,
    password: String, onPassword: (String) -> Unit,
    working: Boolean,
    problem: Problem?,
    onGo: () -> Unit,
    onForgot: (() -> Unit)?,
    forever: Boolean,
    onBack: () -> Unit,
) {
    val brand = localBrand.current
    // Remembered, so the username field's Next action and the focus effect below both reach the
    // same requester on every recomposition.
    val passwordFocus = remember { FocusRequester() }

    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // In other-user mode the avatar gets no name and so shows the person icon, at 112dp.
        Avatar(if (other) null else person?.name, 112)
        Spacer(Modifier.height(16.dp))

        // The title is the other-user label, the picked person's name, or the no-one label when
        // nobody is picked.
        Text(
            text = if (other) Words.t("signin_other_user") else person?.name ?: Words.t("signin_nobody"),
            color = brand.ink,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
        )

        if (other) {
            Spacer(Modifier.height(6.dp))
            Text(
                text = Words.t("signin_other_lead"),
                color = brand.muted,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        } else if (person != null && !forever) {
            // The validity line appears only for a picked person when forever is false
            // (SignInContent passes device.free); a usable person sees the end date in muted text,
            // an unusable one sees it as ended in the danger colour.
            Spacer(Modifier.height(4.dp))
            Text(
                text = if (person.usable) Words.t("signin_until", day(person.until))
                       else Words.t("signin_ended", day(person.until)),
                color = if (person.usable) brand.muted else brand.danger,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        Spacer(Modifier.height(20.dp))

        // The username field appears only when signing in as another user.
        if (other) {
            // An ASCII keyboard, and its Next key moves focus straight to the password field.
            OutlinedTextField(
                value = username,
                onValueChange = onUsername,
                modifier = Modifier.fillMaxWidth().testTag("SignInUsername"),
                enabled = !working,
                label = { Text(Words.t("signin_username")) },
                leadingIcon = { Icon(Icons.Filled.Person, contentDescription = null) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { passwordFocus.requestFocus() }),
                singleLine = true,
            )
            Spacer(Modifier.height(10.dp))
        }

        // With neither a picked person nor other-user mode there is no password field and no go
        // button, so nothing can be submitted.
        if (person != null || other) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The keyboard's Go key calls onGo, just as the arrow button does.
                OutlinedTextField(
                    value = password,
                    onValueChange = onPassword,
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(passwordFocus)
                        .testTag("SignInPassword"),
                    enabled = !working,
                    label = { Text(Words.t("signin_password")) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Go),
                    keyboardActions = KeyboardActions(onGo = { onGo() }),
                    singleLine = true,
                )
                Spacer(Modifier.width(8.dp))
                // Disabled while working, and its arrow turns into a small progress spinner until
                // the sign-in ends.
                FilledIconButton(
                    onClick = onGo,
                    enabled = !working,
                    modifier = Modifier.size(52.dp).testTag("SignInGo"),
                ) {
                    if (working) {
                        CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
                    } else {
                        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = Words.t("signin_button"))
                    }
                }
            }
        }

        // Present only when SignIn found recovery offered and passed onForgot through.
        if (onForgot != null) {
            Spacer(Modifier.height(4.dp))
            TextButton(
                onClick = onForgot,
                enabled = !working,
                modifier = Modifier.testTag("SignInForgot"),
            ) { Text(Words.t("signin_forgot")) }
        }

        // Shown until the next edit, pick or mode change clears the problem state.
        if (problem != null) {
            Spacer(Modifier.height(12.dp))
            // The problem and how to fix it.
            Text(
                problem.text, color = brand.danger, fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center, modifier = Modifier.testTag("SignInProblem"),
            )
            Text(problem.fix, color = brand.muted, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
        }

        // The back button leaves other-user mode and is labelled with the picked person's name, or
        // with no name when there is none.
        if (other) {
            Spacer(Modifier.height(8.dp))
            TextButton(onClick = onBack, enabled = !working) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text(Words.t("signin_back_to", person?.name ?: ""))
            }
        }

        // Move focus to the password field unless the app is still starting.
        val starting = LocalStarting.current
        // Keyed on the mode, the person id and the starting flag, so switching person or mode, or
        // the end of startup, requests focus again.
        LaunchedEffect(other, person?.id, starting) {
            if (!starting && (person != null || other)) {
                try {
                    // If the requester is not yet attached to a composed field, requestFocus
                    // throws IllegalStateException; it is swallowed here so the screen does not
                    // crash.
                    passwordFocus.requestFocus()
                } catch (e: IllegalStateException) {
                }
            }
        }
    }
}

// The People composable lays out the people list under a labelled header inside a surface.
@Composable
private fun People(
    people: List<SignInPerson>,
    chosen: Long?,
    other: Boolean,
    onPick: (Long) -> Unit,
    onOther: () -> Unit,
) {
    val b = localBrand.current
    Column(Modifier.fillMaxWidth()) {
        Text(
            Words.t("signin_people"),
            style = MaterialTheme.typography.labelLarge,
            color = b.muted,
            modifier = Modifier.padding(start = 12.dp, bottom = 6.dp),
        )
        Surface(
            shape = MaterialTheme.shapes.large,
            color = MaterialTheme.colorScheme.surfaceContainerLow,
        ) {
            Column(Modifier.padding(vertical = 4.dp)) {
                // One row per person; tapping the row or its radio button both call onPick with
                // that person's id.
                people.forEach { p ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth()
                            .heightIn(min = 54.dp)
                            .combinedClickable(onClick = { onPick(p.id) })
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                    ) {
                        // The radio's state comes from the chosen id alone, independent of the
                        // other flag.
                        RadioButton(selected = chosen == p.id, onClick = { onPick(p.id) })
                        Spacer(Modifier.width(4.dp))
                        Text(p.name, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                        // A lock icon marks people whose hasPin is true.
                        if (p.hasPin)
                            Icon(Icons.Rounded.Lock, contentDescription = null,
                                modifier = Modifier.size(18.dp), tint = b.muted)
                    }
                }
                // «Other user» row.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth()
                        .heightIn(min = 54.dp)
                        .combinedClickable(onClick = onOther)
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                ) {
                    // This radio reflects the other flag passed in by SignInContent.
                    RadioButton(selected = other, onClick = onOther)
                    Spacer(Modifier.width(4.dp))
                    Icon(Icons.Rounded.PersonAdd, contentDescription = null, tint = b.muted)
                    Spacer(Modifier.width(10.dp))
                    Text(Words.t("signin_other"), Modifier.weight(1f),
                        style = MaterialTheme.typography.titleSmall, color = b.muted)
                }
            }
        }
    }
}

/** One row per sign-in person plus an "Other user" entry. */
@Composable
private fun peopleContent(
    people: List<SignInPerson>,
    brand: Brand,
    otherSelected: Boolean,
    onOtherClick: () -> Unit,
    selectedId: Long?,
    onPersonClick: (Long) -> Unit,
) {
    Column {
        people.forEach { p ->
            val selected = !otherSelected && selectedId == p.id
            // The supporting "ended" line appears only for people who are not usable.
            ListItem(
                headlineContent = {
                    Text(p.name, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal)
                },
                supportingContent = if (p.usable) null else ({
                    Text(Words.t("signin_row_ended"), color = brand.danger)
                }),
                leadingContent = { Avatar(p.name, size = 36) },
                modifier = Modifier.clickable { onPersonClick(p.id) },
                colors = ListItemDefaults.colors(
                    containerColor = if (selected) MaterialTheme.colorScheme.secondaryContainer
                    else Color.Transparent,
                ),
            )
        }
        HorizontalDivider(color = brand.line)
        // The other-user entry is highlighted whenever otherSelected is true, in the same colour
        // as a selected person.
        ListItem(
            headlineContent = {
                Text(Words.t("signin_other_user"),
                    fontWeight = if (otherSelected) FontWeight.SemiBold else FontWeight.Normal)
            },
            leadingContent = {
                Box(
                    Modifier.size(36.dp).background(MaterialTheme.colorScheme.surfaceContainer, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.PersonAdd, null, Modifier.size(20.dp), tint = brand.soft)
                }
            },
            modifier = Modifier.clickable(onClick = onOtherClick).testTag("SignInOther"),
            colors = ListItemDefaults.colors(
                containerColor = if (otherSelected) MaterialTheme.colorScheme.secondaryContainer
                else Color.Transparent,
            ),
        )
    }
}

/** Asks the shop server whether these account details are right. When they are, remembers the
 *  person on this till and opens their session. When the server refuses, returns a [Problem]
 *  explaining why. When the device has no server, returns neither a session nor a problem.
 *
 *  The blocking client setup and the local save run on Dispatchers.IO. */
private suspend fun signInOnline(device: OpenDevice, username: String, password: String): Pair<Session?, Problem?> {
    // Without a server the result is (null, null), neither a session nor a problem.
    val server = device.server
        ?: return null to null
    // Building the client blocks, so do it off the calling thread.
    val (shop, holder) = withContext(Dispatchers.IO) { server.client() }.let { client ->
        SetupFlow.signInOnline(client, device.device, username, password)
    }
    // No shop means the server refused; its message is shown, or the generic fix text when that
    // message is empty.
    if (shop == null) {
        return null to Problem(
            Words.t("sync_signin_refused"),
            holder.message.ifEmpty { Words.t("sync_signin_refused_fix") }
        )
    }
    // Stores the holder's id, name and username in the device's people file through
    // PeopleList.remember, on the IO dispatcher.
    withContext(Dispatchers.IO) {
        PeopleList.remember(device.file, holder.personId, holder.name, holder.username)
    }
    // The person is built as usable, with until set to signedInAt plus 2,592,000 seconds; for
    // example, a signedInAt of 1,000 gives 2,593,000. An empty username becomes null.
    val person = SignInPerson(
        holder.personId,
        holder.name,
        true,
        holder.signedInAt + 2592000L, // 30 days in seconds
        holder.username.ifEmpty { null }
    )
    // Session.of opens the session for this person in the returned shop, and the problem half is
    // null.
    return Session.of(device, shop, person) to null
}

// Circular brand-gradient avatar showing the name's first letter, or a person icon when there is none.
@Composable fun Avatar(name: String?, size: Int) {
    val brand = localBrand.current
    Box(
        Modifier.size(size.dp)
            .background(Brush.linearGradient(listOf(brand.markFrom, brand.markTo)),
                shape = androidx.compose.foundation.shape.CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // The first non-space character, uppercased: " anna" gives 'A'; a null or blank name gives
        // the icon branch instead.
        val ch = name?.trim()?.firstOrNull()?.uppercaseChar()
        if (ch != null) {
            // The letter is dark on dark themes and white otherwise; 80dp and up uses the display
            // style, so the 112dp avatar gets displaySmall and the 36dp row avatars get
            // titleMedium.
            val glyph = if (brand.dark) Color(0xFF1C1917) else Color.White
            Text(ch.toString(), color = glyph,
                style = if (size >= 80) MaterialTheme.typography.displaySmall else MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold)
        } else {
            val glyph = if (brand.dark) Color(0xFF1C1917) else Color.White
            // The icon is 55% of the avatar, for example 61.6dp inside a 112dp circle.
            Icon(Icons.Filled.Person, contentDescription = null,
                modifier = Modifier.size((size * 0.55).dp), tint = glyph)
        }
    }
}

/**
 * Formats epoch seconds in the device's default time zone as an abbreviated month, the day and a
 * four-digit year; the month text follows the default locale.
 */
private fun day(unix: Long): String =
    DateTimeFormatter.ofPattern("MMM d, yyyy").format(java.time.Instant.ofEpochSecond(unix).atZone(ZoneId.systemDefault()))
