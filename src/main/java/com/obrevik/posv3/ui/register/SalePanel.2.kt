package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.localBrand
import com.obrevik.posv3.ui.common.FilledTonalIconButton
import com.obrevik.posv3.ui.common.IconButton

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
    val brand = localBrand.current
    // Without a view nothing is drawn, the buyer section included.
    val view = model.view ?: return
    val rules = model.rules
    val customer = view.customer
    val focus = remember { FocusRequester() }
    val focusTick = model.focusCustomerTick
    LaunchedEffect(focusTick) {
        // The tick is a key only so the effect reruns on each bump; zero means no request yet.
        // requestFocus throws when the requester is not attached, which happens whenever a
        // customer is chosen and the field is absent, so the failure is swallowed.
        if (model.focusCustomerTick > 0) runCatching { focus.requestFocus() }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (customer == null) {
            if (compact) {
                // Compact layout: the search field with its pick and new-customer buttons beside it.
                val note = model.customerNote
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    SuggestField(
                        value = model.customerText,
                        onValueChange = { model.customerTyped(it) },
                        choices = model.customerFound,
                        onPick = { model.pickCustomer(it ?: model.customerText.text) },
                        onClear = { model.setCustomerFound(null) },
                        label = Words.t("customer_choose"),
                        placeholder = Words.t("customer_choose"),
                        icon = Icons.Filled.PersonSearch,
                        enabled = enabled,
                        supporting =
                            note?.let { Words.t(it.first, it.second) } ?: rules.customerRequired.trim().takeIf { it.isNotEmpty() },
                        isError = note != null,
                        singleLine = true,
                        modifier = Modifier.weight(1f).focusRequester(focus).testTag("CustomerBox"),
                    )
                    FilledTonalIconButton(
                        onClick = { model.pickCustomer() },
                        modifier = Modifier.padding(top = 4.dp).size(48.dp),
                        enabled = enabled,
                    ) {
                        Icon(Icons.Filled.Search, contentDescription = null)
                    }
                    // A null service hides the button, the same as a service without customers.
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
                // trim drops the trailing space when the required text is empty.
                Text(
                    text = "${Words.t("customer_choose")} ${rules.customerRequired}".trim(),
                    color = brand.ink,
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Unlike the compact layout, only the note is shown under the field here, since
                // the required text is already in the heading above.
                val note = model.customerNote
                SuggestField(
                    value = model.customerText,
                    onValueChange = { model.customerTyped(it) },
                    choices = model.customerFound,
                    onPick = { model.pickCustomer(it ?: model.customerText.text) },
                    onClear = { model.setCustomerFound(null) },
                    label = Words.t("customer_choose"),
                    placeholder = Words.t("customer_hint"),
                    icon = Icons.Filled.PersonSearch,
                    enabled = enabled,
                    supporting =
                        note
                            ?.let { Words.t(it.first, it.second) },
                    isError = note != null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().focusRequester(focus).testTag("CustomerBox"),
                )
                // The shortcuts button appears only on a tablet with a keyboard.
                if (keyboard && tablet) {
                    QuietButton(Icons.Filled.Keyboard, Words.t("shortcuts"), { model.showShortcuts() })
                }
                if (model.service?.hasCustomers == true) {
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
            // A missing or empty name falls back to the customer number, and the same text labels
            // the details view.
            val who = details?.name?.takeIf { it.isNotEmpty() } ?: Words.t("customer_number", customer.customerId)
            // The rules' code wins over the customer's own; the result is never null, though it
            // may be empty.
            val discount = details?.discountCode ?: customer.discountCode
            // With code "VIP" this gives "VIP" plus the discount word; an empty code leaves a
            // leading space that trim removes.
            val savings = listOfNotNull(discount, Words.t("discount")).joinToString(" ").trim()
            // A discount counts when there is a code or the amount parses to a non-zero number; a
            // null or unparsable amount counts as zero, so "0.00" alone shows no discount line and
            // "5" does.
            val priced = discount.isNotEmpty() || ((customer.discount?.toBigDecimalOrNull()?.signum() ?: 0) != 0)

            Row(verticalAlignment = Alignment.CenterVertically) {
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
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text(
                        who,
                        color = brand.ink,
                        style = MaterialTheme.typography.titleSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    if (priced) {
                        // Any non-empty discount text from the rules is appended after the code
                        // and word.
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
                // The Box makes the info button the dropdown's anchor.
                Box {
                    IconButton(
                        onClick = { model.setCustomerDetailsOpen(true) },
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
                            onDismissRequest = { model.setCustomerDetailsOpen(false) },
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
                QuietButton(Icons.Filled.Close, Words.t("remove"), { model.removeCustomer() }, enabled = enabled)
            }
            // Phones show the details in a bottom sheet instead.
            if (!tablet && model.customerDetailsOpen) {
                ModalBottomSheet(
                    onDismissRequest = { model.setCustomerDetailsOpen(false) },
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
        // The buyer section follows in both states, with or without a chosen customer.
        BuyerSection(model, view, enabled)
    }
}
