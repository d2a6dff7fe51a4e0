package com.obrevik.posv3.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.shop.OpenDevice
import com.obrevik.posv3.shop.SignInPerson
import kotlinx.coroutines.CoroutineScope

// This part of the SignIn screen content lays out the sign-in form in a wide or narrow
// arrangement, wiring the form's state and callbacks into the people list and the middle section.
@Composable
private fun BoxWithConstraintsScope.SignInContent(
    device: OpenDevice,
    onTestShopTap: () -> Unit,
    onCollapseShopCode: () -> Unit,
    selectedPerson: SignInPerson?,
    name: MutableState<String>,
    pin: MutableState<String>,
    flag: MutableState<Boolean>,
    problem: MutableState<Problem?>,
    people: List<SignInPerson>,
    selectedId: MutableState<Long?>,
    peopleExpanded: MutableState<Boolean>,
    scope: CoroutineScope,
    onLoggedIn: (SignInPerson) -> Unit,
    onBannerAction: () -> Unit,
) {
    // At 720.dp or wider the form and the people list share one area; below that they stack in a
    // single scrolling column.
    val wide = maxWidth >= 720.dp
    Column(
        Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The banner sits outside the weighted area, so it stays fixed above both layouts and
        // never scrolls away.
        if (device.testShop) TestShopBanner(onTestShopTap, onCollapseShopCode)
        if (wide) {
            // WIDE LAYOUT ------------------------------------------
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // The form is capped at 420.dp wide so it stays compact on large screens.
                Box(
                    Modifier
                        .align(Alignment.Center)
                        .widthIn(max = 420.dp)
                        .padding(24.dp)
                ) {
                // onBannerAction and device.free follow the named arguments by position, so the
                // named ones must stay in Middle's declared parameter order.
                Middle(
                    person = selectedPerson,
                    shopCodeExpanded = peopleExpanded.value,
                    shopCode = name.value,
                    onShopCodeChange = {
                        name.value = it
                        problem.value = null
                    },
                    pin = pin.value,
                    onPinChange = {
                        pin.value = it
                        problem.value = null
                    },
                    showPin = flag.value,
                    problem = problem.value,
                    onEnter = remember(device, peopleExpanded, name, people, selectedPerson, scope, onLoggedIn) {
                        // The remembered lambda is rebuilt only when a key changes. pin, flag and
                        // problem are passed as state holders, so signInAction can read their
                        // values when Enter fires rather than when the lambda was built.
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
                    },
                    onBannerAction,
                    device.free,
                    onBack = {
                        peopleExpanded.value = false
                        problem.value = null
                    }
                )
                }
                // The people list is pinned to the bottom-left corner of the same box as the
                // centred form and scrolls by itself when the list is long.
                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .width(320.dp)
                        .padding(16.dp).verticalScroll(rememberScrollState())
                ) {
                    // Picking a person closes shop-code entry and clears the PIN and any error, so
                    // a PIN typed for one person never carries over to another.
                    People(people, selectedId.value, peopleExpanded.value, {
                        selectedId.value = it
                        peopleExpanded.value = false
                        pin.value = ""
                        problem.value = null
                    }, {
                        // Opening shop-code entry also clears the PIN and error, so the form
                        // starts empty in either mode.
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
                // This wiring matches the wide layout; change both together.
                Middle(
                    person = selectedPerson,
                    shopCodeExpanded = peopleExpanded.value,
                    shopCode = name.value,
                    onShopCodeChange = {
                        name.value = it
                        problem.value = null
                    },
                    pin = pin.value,
                    onPinChange = {
                        pin.value = it
                        problem.value = null
                    },
                    showPin = flag.value,
                    problem = problem.value,
                    onEnter = remember(device, peopleExpanded, name, people, selectedPerson, scope, onLoggedIn) {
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
                    },
                    onBannerAction,
                    device.free,
                    onBack = {
                        peopleExpanded.value = false
                        problem.value = null
                    }
                )
                Spacer(Modifier.height(24.dp))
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
