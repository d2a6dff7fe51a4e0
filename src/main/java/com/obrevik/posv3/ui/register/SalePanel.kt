/*
 * Builds the register's sale panel in Compose: the customer and special-buyer entry, the running
 * totals, the payment-type picker and amount entry, the hold/complete/cancel row, the comment and
 * invoice extras, and two pay bars. Each public composable reads the current view and rules from
 * RegisterModel, draws nothing or returns early when there is no view, and sends input back
 * through model methods or writable model fields. Focus and the change-row pulse are driven by
 * model counters keyed into LaunchedEffect, so bumping a counter in the model reruns the matching
 * effect. The totals, payment area and both pay bars all compute their displayed total through
 * PaymentShown.of with the selected type, so they show the same figure.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import com.obrevik.posv3.ui.localBrand
import com.obrevik.posv3.ui.common.FilledTonalIconButton
import com.obrevik.posv3.ui.common.IconButton
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.obrevik.posv3.ui.LocalBrand
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.obrevik.pos.core.RegisterView
import java.time.LocalDate
import java.time.ZoneOffset
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.obrevik.posv3.ui.common.TextButton
import java.time.Instant
import androidx.compose.animation.core.Animatable
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.graphics.graphicsLayer
import com.obrevik.posv3.ui.pulse
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Wallet
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import com.obrevik.pos.core.PaymentLine
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.filled.Pause
import com.obrevik.posv3.ui.common.FilledTonalButton
import androidx.compose.material3.Checkbox
import com.obrevik.pos.core.SaleMode
import androidx.compose.material.icons.automirrored.filled.ArrowForward

/**
 * Slot lambdas held as top-level values, so each is created once for the file rather than on every
 * composition; their text comes from Words.t or Words.line.
 */
private val customerPickIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Person, contentDescription = Words.t("customer_pick"))
}

private val newCustomerIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.PersonAdd, contentDescription = Words.line("sales_new_customer"))
}

private val smallPersonBox: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        Icon(Icons.Filled.Person, contentDescription = null, modifier = Modifier.size(22.dp))
    }
}

private val buyerChildBirthText: @Composable () -> Unit = {
    Text(Words.t("buyer_child_birth"))
}

private val buyerChildBirthIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.CalendarMonth, contentDescription = Words.t("buyer_child_birth"))
}

/**
 * These take a RowScope receiver so they can serve as button content; each draws IconWords with
 * the given icon and translated label.
 */
private val pickDateButtonIcon: @Composable RowScope.() -> Unit = { IconWords(Icons.Filled.CalendarMonth, Words.t("pick_date")) }

private val cancelButtonIcon: @Composable RowScope.() -> Unit = { IconWords(Icons.Filled.Close, Words.t("cancel")) }

private val cancelSaleButtonIcon: @Composable RowScope.() -> Unit = { IconWords(Icons.Filled.Close, Words.t("cancel_sale")) }

private val commentsLabel: @Composable () -> Unit = { Text(Words.t("comments")) }

private val invoiceNumberLabel: @Composable () -> Unit = { Text(Words.t("invoice_number")) }

// Customer area of the sale panel: customer search when none is chosen, otherwise the
// chosen customer's name and discount with a details view.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomerSection(
    model: RegisterModel,
    enabled: Boolean,
    tablet: Boolean,
    keyboard: Boolean,
    compact: Boolean = false,
) {
    // The brand colours supply the ink used for the heading and the customer name.
    val brand = localBrand.current
    // With no view nothing is drawn, including the buyer section that is otherwise placed at the
    // end of this column.
    val view = model.view ?: return
    val rules = model.rules
    val customer = view.customer
    // One remembered requester is attached to whichever customer search field is drawn, compact or
    // not, so a focus request reaches either layout.
    val focus = remember { FocusRequester() }
    val focusTick = model.focusCustomerTick
    // The effect is keyed on the tick, so each increment in the model reruns it. The
    // greater-than-zero test skips the first run when the tick is still zero. runCatching absorbs
    // the exception requestFocus throws when no field carries this requester, as happens once a
    // customer is chosen.
    LaunchedEffect(focusTick) {
        if (model.focusCustomerTick > 0) runCatching { focus.requestFocus() }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (customer == null) {
            if (compact) {
                // Compact layout: the search field with its pick and new-customer buttons beside it.
                val note = model.customerNote
                // The field takes the remaining width through weight, and the buttons are pushed
                // down 4dp to line up with the field's outlined box.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The supporting text prefers the model's note, formatted from its key and
                    // argument. Without a note it falls back to the trimmed customerRequired text,
                    // or to none when that is blank, so a rule of only spaces shows nothing. Only
                    // a note marks the field as an error.
                    SuggestField(
                        value = model.customerText,
                        onType = { model.customerTyped(it) },
                        found = model.customerFound,
                        onSubmit = { model.pickCustomer(it) },
                        onDismiss = { model.customerFound = null },
                        label = Words.t("customer_choose"),
                        placeholder = Words.t("customer_choose"),
                        leading = Icons.Filled.PersonSearch,
                        enabled = enabled,
                        supporting =
                            note?.let { Words.t(it.first, it.second) } ?: rules.customerRequired.trim().takeIf { it.isNotEmpty() },
                        isError = note != null,
                        modifier = Modifier.weight(1f).focusRequester(focus).testTag("CustomerBox"),
                    )
                    // The search button calls pickCustomer with no argument, unlike the field's
                    // submit, which passes the typed or suggested value.
                    FilledTonalIconButton(
                        onClick = { model.pickCustomer() },
                        modifier = Modifier.padding(top = 4.dp).size(48.dp),
                        enabled = enabled,
                    ) {
                        Icon(Icons.Filled.Search, contentDescription = null)
                    }
                    // The add button shows only when a service exists and reports hasCustomers; a
                    // null service hides it.
                    if (model.service?.hasCustomers == true) {
                        IconButton(
                            onClick = { model.newCustomer() },
                            modifier = Modifier.padding(top = 4.dp).size(48.dp).testTag("RegisterNewCustomerButton"),
                            enabled = enabled,
                        ) {
                            Icon(Icons.Filled.Add, contentDescription = null)
                        }
                    }
                }
            } else {
                // The required-customer rule is appended to the heading, and trim removes the
                // trailing space when that rule is empty.
                Text(
                    text = "${Words.t("customer_choose")} ${rules.customerRequired}".trim(),
                    color = brand.ink,
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.fillMaxWidth(),
                )
                val note = model.customerNote
                // In this layout the supporting line shows only the model's note, and the
                // placeholder uses the customer_hint text instead of repeating the label.
                SuggestField(
                    value = model.customerText,
                    onType = { model.customerTyped(it) },
                    found = model.customerFound,
                    onSubmit = { model.pickCustomer(it) },
                    onDismiss = { model.customerFound = null },
                    label = Words.t("customer_choose"),
                    placeholder = Words.t("customer_hint"),
                    leading = Icons.Filled.PersonSearch,
                    enabled = enabled,
                    supporting =
                        note
                            ?.let { Words.t(it.first, it.second) },
                    isError = note != null,
                    modifier = Modifier.fillMaxWidth().focusRequester(focus).testTag("CustomerBox"),
                )
                // The shortcuts button needs both a hardware keyboard and a tablet layout.
                if (keyboard && tablet) {
                    QuietButton(Icons.Filled.Keyboard, Words.t("shortcuts"), { model.showShortcuts() })
                }
                if (model.service?.hasCustomers == true) {
                    // Same hasCustomers condition as the compact add button, shown here as a
                    // labelled quiet button.
                    QuietButton(
                        Icons.Filled.PersonAdd,
                        Words.line("sales_new_customer"),
                        { model.newCustomer() },
                        modifier = Modifier.testTag("RegisterNewCustomerButton"),
                        enabled = enabled,
                    )
                }
            }
        } else {
            // The discount is shown by its name, never its percentage.
            val details = rules.customer
            // The display name comes from the rules' customer details when non-empty; otherwise
            // the customer number text is built from the view customer's id.
            val who = details?.name?.takeIf { it.isNotEmpty() } ?: Words.t("customer_number", customer.customerId)
            // The discount code also prefers the rules' details and falls back to the view
            // customer's own code.
            val discount = details?.discountCode ?: customer.discountCode
            // The discount label joins the code and the translated word; for a code "GOLD" it
            // reads "GOLD" followed by that word, and trim drops the leading space when the code
            // is empty.
            val savings = listOfNotNull(discount, Words.t("discount")).joinToString(" ").trim()
            // Priced is true when there is a discount code or the view's discount parses to a
            // non-zero number. A missing or unparseable discount counts as zero, so "0.00" with no
            // code hides the discount line while "-5" shows it.
            val priced = discount.isNotEmpty() || ((customer.discount?.toBigDecimalOrNull()?.signum() ?: 0) != 0)

            Row(verticalAlignment = Alignment.CenterVertically) {
                // A 40dp circle in the primary container colours holds the customer icon beside
                // the name.
                Surface(
                    modifier = Modifier.size(40.dp),
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.primaryContainer,
                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(Icons.Filled.PersonSearch, contentDescription = null)
                    }
                }
                Spacer(Modifier.width(12.dp))
                // The name column takes the remaining width, so long names end in an ellipsis
                // instead of pushing out the info and remove buttons.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text(
                        who,
                        color = brand.ink,
                        style = MaterialTheme.typography.titleSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    if (priced) {
                        // The discount line joins the discount label with the details' discount
                        // text when present, kept to a single ellipsized line.
                        Text(
                            text =
                                listOfNotNull(
                                    savings,
                                    details?.discountText?.takeIf { it.isNotEmpty() },
                                ).joinToString(" ").trim(),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // The Box wraps both the info button and the dropdown, so the menu is anchored to
                // the button.
                Box {
                    // Opening only sets the model's customerDetailsOpen flag; the same flag drives
                    // the dropdown on tablets and the bottom sheet on phones, so one control opens
                    // whichever the layout uses.
                    IconButton(
                        onClick = { model.customerDetailsOpen = true },
                    ) {
                        Icon(
                            Icons.Filled.Info,
                            contentDescription = Words.t("customer_details", who),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // Tablets show the details in a dropdown anchored to the info button.
                    if (tablet) {
                        DropdownMenu(
                            expanded = model.customerDetailsOpen,
                            onDismissRequest = { model.customerDetailsOpen = false },
                        ) {
                            CustomerDetails(
                                model,
                                who,
                                savings,
                                Modifier.width(300.dp).padding(horizontal = 16.dp, vertical = 8.dp),
                            )
                        }
                    }
                }
                // Removing calls the model and is blocked while the panel is disabled; the info
                // button stays usable either way.
                QuietButton(Icons.Filled.Close, Words.t("remove"), { model.removeCustomer() }, enabled = enabled)
            }
            // Phones show the details in a bottom sheet instead.
            if (!tablet && model.customerDetailsOpen) {
                // Dismissing the sheet clears the same model flag the dropdown uses, so either way
                // of closing leaves the flag false.
                ModalBottomSheet(
                    onDismissRequest = { model.customerDetailsOpen = false },
                    containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                ) {
                    CustomerDetails(
                        model,
                        who,
                        savings,
                        Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, bottom = 32.dp),
                    )
                }
            }
        }
        // The buyer section is drawn in both branches, below the customer area, and draws nothing
        // itself when the view has no buyer.
        BuyerSection(model, view, enabled)
    }
}

/**
 * Contact rows come from the rules' customer details and are skipped when empty, while rewards
 * come from the view's customer. The discount and total rows are always drawn, with an empty value
 * when details are missing.
 */
@Composable
private fun CustomerDetails(model: RegisterModel, name: String, discountLabel: String, modifier: Modifier) {
    val customer = model.rules.customer
    val viewCustomer = model.view?.customer
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The name row is the only one drawn in semibold.
        Detail(Words.t("customer"), name, strong = true)
        customer?.email?.takeIf { it.isNotEmpty() }?.let { Detail(Words.t("customer_email"), it) }
        customer?.address?.takeIf { it.isNotEmpty() }?.let { Detail(Words.t("customer_address"), it) }
        customer?.location?.takeIf { it.isNotEmpty() }?.let { Detail(Words.t("customer_location"), it) }
        // The discount row's label is the combined discount label passed in from the customer
        // section.
        Detail(discountLabel, customer?.discountText ?: "")
        // Rewards rows only show when the panel enables rewards and the viewed customer has rewards data.
        if (customer != null && customer.rewards && viewCustomer?.rewards != null) {
            Detail(Words.t("rewards_package"), viewCustomer.rewards?.packageName ?: "")
            Detail(Words.t("points_left"), viewCustomer.rewards?.points?.toString() ?: "")
        }
        // The lifetime total row closes the list, empty when there are no details.
        Detail(Words.t("customer_total"), customer?.totalText ?: "")
    }
}

/**
 * A label/value row: the label takes the spare width through weight and the value sits end-aligned
 * at its own width.
 */
@Composable
private fun Detail(label: String, value: String, strong: Boolean = false) {
    val brand = LocalBrand.current
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        Text(label, modifier = Modifier.weight(1f), color = brand.soft, style = MaterialTheme.typography.bodyMedium)
        Text(value, color = brand.ink, fontWeight = if (strong) FontWeight.SemiBold else FontWeight.Normal, textAlign = TextAlign.End, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Draws the special-buyer fields and the child birth-date picker; every edit writes a model Typed
 * value and then calls buyerTyped.
 */
@Composable
private fun BuyerSection(m: RegisterModel, view: RegisterView, enabled: Boolean) {
    // Without a buyer requirement in the view, no buyer fields are drawn.
    val b = view.buyer ?: return
    val brand = localBrand.current
    val buyerFocus = remember { FocusRequester() }
    // Same tick pattern as the customer focus: each bump above zero asks to focus the id field,
    // and a failed request is absorbed.
    LaunchedEffect(m.focusBuyerTick) {
        if (m.focusBuyerTick > 0) runCatching { buyerFocus.requestFocus() }
    }
    // Child details apply only to the SP special-buyer code.
    val isSp = b.code == "SP"
    // The picker's open flag is local remembered state rather than model state, so it resets
    // whenever this section leaves composition.
    var datePickerOpen by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(Words.t("buyer_hint", b.code),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 4.dp))
        // The id label gains the needed prefix when the buyer is required, and only this field
        // shows the model's buyerMissing error and receives the focus request.
        BuyerField(m, m.buyerId, if (b.required) Words.t("buyer_needed", b.idLabel) else b.idLabel, enabled,
            Modifier.fillMaxWidth().focusRequester(buyerFocus), m.buyerMissing)
        // Name and TIN sit side by side, each taking an equal share of the row.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Name and TIN each get weight 1f, so they split the row width evenly.
            BuyerField(
                m, m.buyerName, Words.t("buyer_name"), enabled,
                Modifier.weight(1f),
            )
            BuyerField(
                m, m.buyerTin, "TIN", enabled,
                Modifier.weight(1f),
            )
        }
        if (isSp) {
            // Child details: shown only for the SP code.
            BuyerField(m, m.buyerChild, Words.t("buyer_child"), enabled, Modifier.fillMaxWidth())
            // The birth date field is read-only and ignores typing, so the model's value changes
            // only through the date picker.
            OutlinedTextField(
                value = m.buyerChildBirth,
                onValueChange = {},
                label = {
                    Text(
                        "Child Birth Date",
                        modifier = Modifier.semantics {
                            // Semantic descriptions on these controls let tests find them by a
                            // fixed string.
                            contentDescription = "SalePanelBuyerChildBirthDateField"
                        }
                    )
                },
                trailingIcon = {
                    IconButton(
                        enabled = enabled,
                        onClick = { datePickerOpen = true }
                    ) {
                        Icon(
                            imageVector = Icons.Default.DateRange,
                            contentDescription = "SalePanelOpenBuyerChildBirthDatePickerButton"
                        )
                    }
                },
                singleLine = true,
                readOnly = true,
                enabled = enabled,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }

    // The dialog is composed outside the column and only while the local flag is set.
    if (datePickerOpen) {
        // The stored value's first ten characters are parsed as a yyyy-MM-dd date, taken at
        // midnight UTC and turned into epoch millis. A blank or unparseable value yields null, and
        // the picker opens with no day selected.
        val initialMillis = runCatching {
            LocalDate.parse(m.buyerChildBirth.take(10))
                .atStartOfDay()
                .toInstant(ZoneOffset.UTC)
                .toEpochMilli()
        }.getOrNull()

        // The state is remembered inside the open branch, so it is dropped when the dialog closes
        // and each opening starts from the current stored date.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = initialMillis
        )

        // Dismissing by tapping outside only closes the dialog and leaves the stored date
        // unchanged.
        DatePickerDialog(
            onDismissRequest = { datePickerOpen = false },
            confirmButton = {
                TextButton(
                    modifier = Modifier.semantics {
                        contentDescription = "SalePanelConfirmBuyerChildBirthDateButton"
                    },
                    onClick = {
                        datePickerState.selectedDateMillis?.let { selected ->
                            m.buyerChildBirth =
                                java.time.Instant.ofEpochMilli(selected)
                                    .atZone(java.time.ZoneOffset.UTC)
                                    .toLocalDate()
                                    .toString()
                            m.buyerTyped()
                        }
                        datePickerOpen = false
                    }
                ) {
                    Text("OK")
                }
            },
            dismissButton = {
                TextButton(
                    modifier = Modifier.semantics {
                        contentDescription = "SalePanelCancelBuyerChildBirthDateButton"
                    },
                    onClick = { datePickerOpen = false }
                ) {
                    Text("Cancel")
                }
            }
        ) {
            DatePicker(
                state = datePickerState,
                modifier = Modifier.semantics {
                    contentDescription = "SalePanelBuyerChildBirthDatePicker"
                }
            )
        }
    }
}

/**
 * Opens a picker by setting a shared MutableState flag instead of the local remembered flag used
 * above.
 */
@Composable
private fun buyerPickerIcon(enabled: Boolean, pickerOpen: MutableState<Boolean>) {
    IconButton(onClick = { pickerOpen.value = true }, enabled = enabled) {
        Icon(Icons.Default.DateRange, null)
    }
}

/**
 * The confirm button hands the state, model and flag to buyerConfirmDate.
 */
@Composable
private fun buyerDateButton(state: DatePickerState, model: RegisterModel, pickerOpen: MutableState<Boolean>) {
    TextButton(
        onClick = { buyerConfirmDate(state, pickerOpen, model) },
    ) { Text("OK") }
}

// Closes the picker and stores the selected day (UTC) as an ISO date string.
private fun buyerConfirmDate(state: DatePickerState, pickerOpen: MutableState<Boolean>, model: RegisterModel) {
    // The flag is cleared first, so the picker closes even when no day is selected and the stored
    // date is left as it was.
    pickerOpen.value = false
    state.selectedDateMillis?.let { ms ->
        model.buyerChildBirth = Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate().toString()
        model.buyerTyped()
    }
}

/**
 * Cancel only clears the shared flag and stores nothing.
 */
@Composable
private fun buyerCancelButton(pickerOpen: MutableState<Boolean>) {
    TextButton(onClick = { pickerOpen.value = false }) { Text("Cancel") }
}

/**
 * Draws the date picker on the given state within a column scope.
 */
@Composable
private fun ColumnScope.buyerDatePicker(state: DatePickerState) { DatePicker(state) }

/**
 * Each edit writes the new text into the Typed value before calling buyerTyped, so the model sees
 * the updated value when notified. Focus changes are reported through buyerFocused. The ASCII
 * keyboard with a Next action moves on to the following field.
 */
@Composable
private fun BuyerField(model: RegisterModel, typed: Typed, label: String, enabled: Boolean, modifier: Modifier, isError: Boolean = false) =
    OutlinedTextField(value = typed.value, onValueChange = { typed.value = it; model.buyerTyped() },
        modifier = modifier.onFocusChanged { model.buyerFocused = it.isFocused },
        enabled = enabled, label = { buyerFieldLabel(label) }, isError = isError,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii, imeAction = ImeAction.Next), singleLine = true)


/**
 * Labels stay on one line and end in an ellipsis when the field is narrow.
 */
@Composable
private fun buyerFieldLabel(text: String) = Text(text, overflow = TextOverflow.Ellipsis, maxLines = 1)

// Draws the item count, subtotal, VAT note, special sale summary, taxes, total and
// payment rows for the register view.
@Composable
fun TotalsSection(model: RegisterModel) {
    val brand = LocalBrand.current
    val view = model.view ?: return
    val totals = view.totals
    // With no lines, only the count, subtotal, VAT note, special summary, taxes and total are
    // drawn; the payments and change rows are left out.
    val empty = view.lines.isEmpty()
    val shown = PaymentShown.of(view, model.selectedType())
    // The scale starts at 1, and being remembered it survives recompositions between pulses.
    val changeScale = remember { Animatable(1f) }
    // Pulse the change row whenever the model bumps its pulse tick.
    LaunchedEffect(model.pulseTick) {
        // Only ticks above zero pulse, so the first composition with a zero tick does not animate.
        if (model.pulseTick > 0) changeScale.pulse()
    }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The singular key is used only when the item count is exactly one; the value column shows
        // the total units.
        LabelRow(Words.t(if (view.itemCount == 1L) "items_count_one" else "items_count", view.itemCount), view.totalUnits)
        LabelRow(Words.t("subtotal"), totals.subtotalText)
        if (view.vatExempt) {
            Text(Words.t("vat_exempt"), color = brand.ink, style = MaterialTheme.typography.titleSmall)
        }
        // The special summary shows only while some lines are still uncovered, for example 2
        // covered out of 3 lines; once all are covered it disappears.
        view.special?.let { special ->
            if (special.covered < special.lines) {
                Text(
                    Words.t("special_summary", special.code, special.covered, special.lines),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Each tax text is split by TextItem.of into a label and an amount for its own row.
        view.taxes.forEach { tax ->
            val item = TextItem.of(tax.text)
            LabelRow(item.label, item.amount)
        }
        HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp), color = MaterialTheme.colorScheme.outlineVariant)
        // The total row shows PaymentShown's total rather than the raw totals text, matching the
        // pay bars.
        LabelRow(Words.t("total"), shown.total, strong = true)
        if (!empty) {
            LabelRow(Words.t("payments_received"), totals.paymentsTotalText, modifier = Modifier.padding(top = 2.dp))
            // The change row is bold in the danger colour and scaled by the pulse value.
            LabelRow(
                Words.t("change_amount"),
                shown.change,
                modifier = Modifier.padding(top = 2.dp).graphicsLayer {
                    scaleX = changeScale.value
                    scaleY = changeScale.value
                },
                strong = true,
                color = brand.danger,
            )
        }
    }
}

/**
 * Draws the payment-type picker, the amount entry with take-payment and finish buttons, and the
 * list of payments taken; nothing is drawn without a view or with no lines.
 */
@Composable
internal fun PaymentSection(model: RegisterModel, enabled: Boolean, buttons: Boolean, compact: Boolean = false) {
    val brand = LocalBrand.current
    val view = model.view ?: return
    if (view.lines.isEmpty()) return
    // Once payments cover the total, the type picker and amount field are disabled and the
    // take-payment button is hidden.
    val paymentsCoverTotal = view.totals.paymentsCoverTotal
    val shown = PaymentShown.of(view, model.selectedType())
    // Focus the amount field each time the model bumps its focus tick.
    val amountFocus = remember { FocusRequester() }
    // Keyed on the amount tick; runCatching absorbs a failed focus request.
    LaunchedEffect(model.focusAmountTick) {
        if (model.focusAmountTick > 0) runCatching { amountFocus.requestFocus() }
    }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        Text(
            Words.t("paid_by"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge
        )
        // The type picker is enabled only when the panel is enabled and the total is not yet
        // covered.
        PaymentTypes(model, enabled && !paymentsCoverTotal)
        // The amount field, placed either beside the take-payment button or at full width.
        val amountArea: @Composable (Modifier) -> Unit = { areaModifier ->
            SuggestField(
                value = model.amount.value,
                onType = model::amountTyped,
                found = model.amountFound,
                // Enter or Done on the typed amount pays and finishes in one gesture; a picked gift
                // card is only added.
                onSubmit = { if (it == model.amount.text) model.payAndFinish() else model.addPayment(it) },
                onDismiss = { model.amountFound = null },
                label = Words.t(if (shown.giftCard) "giftcard_number" else "amount_given"),
                placeholder = null,
                modifier = areaModifier.focusRequester(amountFocus).testTag("PayAmount"),
                enabled = enabled && !paymentsCoverTotal,
                keyboardType = if (shown.giftCard)
                    androidx.compose.ui.text.input.KeyboardType.Ascii
                else
                    androidx.compose.ui.text.input.KeyboardType.Decimal,
                imeAction = ImeAction.Done,
                // The first focus marks the amount field as reached.
                onFocus = { focused ->
                    if (focused && !model.amountFocused) model.amount.reached()
                    model.amountFocused = focused
                },
                supporting = model.amountNote?.let { Words.t(it) },
                isError = model.amountNote != null
            )
        }
        // The side-by-side layout needs buttons, compact mode and an uncovered total; otherwise
        // the field runs full width.
        if (buttons && compact && !paymentsCoverTotal) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                amountArea(Modifier.weight(1f))
                // The take-payment button is capped in width when the amount field sits beside it.
                MainButton(
                    Icons.Filled.Payments,
                    Words.t("take_payment"),
                    { model.addPayment() },
                    Modifier.padding(top = 6.dp).widthIn(max = 180.dp),
                    enabled = enabled,
                    tall = true
                )
            }
        } else {
            amountArea(Modifier.fillMaxWidth())
            // In the full-width layout the take-payment button goes under the field, under the
            // same buttons and uncovered-total conditions.
            if (buttons && !paymentsCoverTotal) {
                MainButton(
                    Icons.Filled.Payments,
                    Words.t("take_payment"),
                    { model.addPayment() },
                    Modifier.fillMaxWidth(),
                    enabled = enabled,
                    tall = true
                )
            }
        }
        // Finishing here is offered only in POS mode; outside POS mode the complete button sits in
        // the sale buttons row, so the two never show together.
        if (buttons && view.completeOffered && view.posMode) {
            MainButton(
                Icons.Filled.DoneAll,
                Words.t("finish_sale"),
                model::complete,
                Modifier.fillMaxWidth(),
                enabled = enabled,
                tall = true
            )
        }
        // Payments already taken, each with a delete button.
        if (view.payments.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Each payment line has a success check, its text filling the spare width, and a
                // delete button that is blocked while the panel is disabled.
                view.payments.forEach { line ->
                    Row(
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            Icons.Filled.Check,
                            null,
                            modifier = Modifier.size(18.dp),
                            tint = brand.success
                        )
                        Spacer(Modifier.width(10.dp))
                        Text(
                            line.text,
                            modifier = Modifier.weight(1f),
                            color = brand.ink,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        // The delete button's description includes the line text, so each button
                        // is told apart by what it removes.
                        IconButton(onClick = { deletePaymentLine(model, line) }, enabled = enabled) {
                            Icon(
                                Icons.Outlined.Delete,
                                Words.t("delete_payment", line.text),
                                tint = MaterialTheme.colorScheme.error
                            )
                        }
                    }
                }
            }
        }
    }
}

// Payment-type selector: lays out the payment choices as a segmented row or a wrapping
// row of filter chips, depending on how much width each choice gets, plus its helpers.

private fun deletePaymentLine(model: RegisterModel, line: PaymentLine) {
    // The payment is removed by its key, not by its text.
    model.deletePayment(line.key)
}

@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun PaymentTypes(model: RegisterModel, enabled: Boolean) {
    // Payment types come only from the loaded rules; with none loaded, nothing is drawn.
    val types = model.rules.paymentTypes()
    // The selected type is read once and compared with each rule's type to mark the active choice.
    if (types.isEmpty()) return
    val selected = model.selectedType()
    // Decide presentation from the width the row actually gets (BoxWithConstraints): a
    // segmented row shows only when every equal-width segment can fit the WIDEST label.
    // Otherwise the choices wrap as chips.
    //
    // The minimum segment width is derived, not a constant: the longest label measured in
    // labelLarge + 12dp horizontal padding on each side + 26dp for the leading icon slot
    // + a 2dp guard for fractional-px accumulation.
    val labelStyle = MaterialTheme.typography.labelLarge
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // Keyed on the types and label style, so labels are measured again only when those change.
    // Example: a widest label of 60dp gives 60 + 24 + 26 + 2 = 112dp per segment.
    val segmentMinDp = remember(types, labelStyle) {
        val widest = types.maxOf { textMeasurer.measure(it.label, labelStyle).size.width }
        with(density) { widest.toDp() + (12.dp * 2) + 26.dp + 2.dp }
    }
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Segments need at most four types and at least the minimum width each. With 400dp and
        // three types each gets about 133dp, so at 112dp they fit; a fifth type always falls back
        // to chips.
        val useSegmented = types.size <= 4 && maxWidth / types.size >= segmentMinDp
        if (useSegmented) {
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().testTag("PaymentTypes")) {
                types.forEachIndexed { index, rule ->
                    val on = rule.type == selected
                    // Remembering the click lambda per model and rule keeps the same instance
                    // across recompositions instead of building a new one on each pass.
                    val onTogglePayment = remember(model, rule) {
                        { model.setPaymentType(rule.type) }
                    }
                    SegmentedButton(
                        selected = on,
                        onClick = onTogglePayment,
                        shape = SegmentedButtonDefaults.itemShape(index, types.size),
                        enabled = enabled,
                        // Icon convention: the default check marks the selected segment; the
                        // method icon is unselected-only (an active icon would stack next to
                        // the check). active/inactiveContent are passed explicitly so the rule
                        // is unambiguous rather than relying on the param defaults.
                        icon = {
                            SegmentedButtonDefaults.Icon(
                                active = on,
                                inactiveContent = {
                                    Icon(
                                        imageVector = typeIcon(rule.type),
                                        contentDescription = null,
                                        modifier = Modifier.size(SegmentedButtonDefaults.IconSize),
                                    )
                                },
                            )
                        },
                        label = { Text(rule.label, maxLines = 1) },
                    )
                }
            }
        } else {
            // Chips wrap onto new lines as needed, spaced 8dp apart.
            FlowRow(
                Modifier.testTag("PaymentTypes"),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                types.forEach { rule ->
                    val on = rule.type == selected
                    // Same remembered click lambda as the segmented case, so chips also keep a
                    // stable handler.
                    val onTogglePaymentSmall = remember(model, rule) {
                        { model.setPaymentType(rule.type) }
                    }
                    FilterChip(
                        selected = on,
                        onClick = onTogglePaymentSmall,
                        label = { Text(rule.label) },
                        enabled = enabled,
                        // Keeps each chip at least 40dp tall.
                        modifier = Modifier.heightIn(min = 40.dp),
                        leadingIcon = {
                            Icon(
                                imageVector = if (on) Icons.Filled.Check else typeIcon(rule.type),
                                contentDescription = null,
                                modifier = Modifier.size(FilterChipDefaults.IconSize),
                            )
                        },
                    )
                }
            }
        }
    }
}

/** Icon per tender type: Cash, Gift Card, anything else. */
private fun typeIcon(type: String): ImageVector = when (type) {
    "Cash" -> Icons.Filled.Payments
    "Gift Card" -> Icons.Filled.CreditCard
    else -> Icons.Filled.Wallet
}

/**
 * The bottom action area shown when the sale has lines — the hold / complete / cancel row.
 */
@Composable
fun SaleButtons(model: RegisterModel, enabled: Boolean, modifier: Modifier = Modifier) {
    // Nothing is drawn without a view or with no lines.
    val view = model.view ?: return
    if (view.lines.isEmpty()) return
    Row(
        modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Hold calls the model directly and is disabled together with the rest of the row.
        WordsButton(
            Icons.Filled.Pause, Words.t("hold"), model::hold, enabled = enabled,
        )
        // The complete button only shows when the sale can be completed outside POS mode.
        Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
            if (view.completeOffered && !view.posMode) {
                // Outside POS mode the complete button is labelled with the rules' mode label
                // rather than a fixed word.
                MainButton(Icons.Filled.DoneAll, model.rules.modeLabel, model::complete, Modifier, enabled, true, false)
            }
        }
        // Cancel goes through askCancel and uses the danger tonal colours, with a 48dp minimum
        // height.
        FilledTonalButton(
            onClick = model::askCancel,
            enabled = enabled,
            modifier = Modifier.heightIn(min = 48.dp),
            contentPadding = PaddingValues(start = 16.dp, end = 20.dp),
            colors = dangerTonalColors(),
        ) {
            Icon(Icons.Filled.Close, Words.t("cancel"))
            Text(Words.t("cancel"), maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(start = 6.dp))
        }
    }
}

@Composable
fun ExtrasSection(model: RegisterModel, enabled: Boolean) {
    // Returns early without a view; the rules supply the invoice and print settings.
    val view = model.view ?: return
    val rules = model.rules
    // Extras only show once the sale has lines and, in POS mode, is fully paid.
    if (view.lines.isEmpty() || !view.totals.paymentsCoverTotal && view.posMode) return
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Comment edits go through commentTyped, and focus changes are reported through
        // commentFocused.
        OutlinedTextField(
            value = model.comment.value,
            onValueChange = model::commentTyped,
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { model.commentFocused = it.isFocused },
            enabled = enabled,
            label = { Text(Words.t("comment")) },
            minLines = 2,
        )
        // The invoice number field needs both invoice mode and invoice support in the rules.
        if (view.mode == SaleMode.INVOICE && rules.invoiceEnabled) {
            OutlinedTextField(
                value = model.invoiceNumber.value,
                onValueChange = model::invoiceTyped,
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { model.invoiceFocused = it.isFocused },
                enabled = enabled,
                label = { Text(Words.t("invoice_number")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
                singleLine = true,
            )
        }
        // The with-prices checkbox appears only for work orders and reflects the view's
        // priceWorkOrders.
        if (view.mode == SaleMode.WORK_ORDER) {
            CheckRow(Words.t("with_prices"), view.priceWorkOrders, enabled, model::setPriceWorkOrders)
        }
        // Print-after-sale is always offered and reads its state from the rules.
        CheckRow(Words.t("print_after_sale"), rules.printAfterSale, enabled, model::setPrintAfterSale)
    }
}

/**
 * Only the checkbox toggles; the text beside it is not clickable. The row keeps a 48dp minimum
 * height.
 */
@Composable
private fun CheckRow(words: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.heightIn(min = 48.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = checked, onCheckedChange = onChange, enabled = enabled)
        Text(words, color = localBrand.current.ink, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Bar with the sale total and a button that opens the payment pane. */
@Composable
fun PayBar(model: RegisterModel, enabled: Boolean) {
    // The view may be null here; the bar is still drawn, with an empty text column and a disabled
    // pay button.
    val brand = LocalBrand.current
    val view = model.view
    // hasLines is false both with no view and with an empty sale.
    val hasLines = view?.lines?.isNotEmpty() == true
    Surface(color = MaterialTheme.colorScheme.surfaceContainerLow) {
        Column {
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            Row(
                Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    if (view != null) {
                        // The caption joins the total label with the singular or plural item
                        // count.
                        Text(
                            Words.t("total") + " · " +
                                Words.t(
                                    if (view.itemCount == 1L) "items_count_one" else "items_count",
                                    view.itemCount,
                                ),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                        // The amount comes from PaymentShown for the selected type, the same total
                        // the totals section shows.
                        val shown = PaymentShown.of(view, model.selectedType())
                        Text(
                            shown.total,
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold,
                            color = brand.ink,
                            maxLines = 1,
                        )
                    }
                }
                Spacer(Modifier.width(12.dp))
                // Pay switches the model's pane to the payment pane and needs the panel enabled
                // and at least one line.
                MainButton(Icons.AutoMirrored.Filled.ArrowForward, Words.t("pay"),
                    onClick = { model.pane = Pane.PAY },
                    enabled = enabled && hasLines)
            }
        }
    }
}

/** Action bar shown while the sale has lines. */
@Composable
fun PayActions(model: RegisterModel, enabled: Boolean) {
    // Nothing is drawn without a view or with no lines.
    val view = model.view ?: return
    if (view.lines.isEmpty()) return
    val paymentsCoverTotal = view.totals.paymentsCoverTotal
    // While the keyboard is up, the Surface stays composed but has no content.
    val keyboardUp = keyboardUp()
    Surface(color = MaterialTheme.colorScheme.surfaceContainerLow) {
        // Hidden while the soft keyboard is open
        if (!keyboardUp) {
            Row(
                Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Shows PaymentShown's total for the selected type, taking the spare width.
                Text(
                    PaymentShown.of(view, model.selectedType()).total,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
                Spacer(Modifier.width(12.dp))
                // Unlike PayBar, this pay button is disabled once payments cover the total.
                MainButton(Icons.AutoMirrored.Filled.ArrowForward, Words.t("pay"),
                    onClick = { model.pane = Pane.PAY },
                    enabled = enabled && !paymentsCoverTotal)
            }
        }
    }
}
