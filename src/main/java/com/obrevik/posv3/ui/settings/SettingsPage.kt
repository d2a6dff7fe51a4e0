package com.obrevik.posv3.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Loyalty
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.SettingsApplications
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.TableRestaurant
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.ViewWeek
import androidx.compose.material.icons.filled.Wallet
import androidx.compose.material.icons.filled.Warehouse
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrevik.posv3.shop.Session

/** Web address of [path] on the session's shop server, or null when no server link is set. */
private fun webOf(session: Session, path: String): String? =
    session.device.server?.link?.takeIf { it.isNotEmpty() }?.trimEnd('/')?.let { "$it/$path" }

/** Each settings tab's icon. */
fun tabIcon(id: String): ImageVector = when (id) {
    "general" -> Icons.Filled.Tune
    "receipt" -> Icons.Filled.Receipt
    "table" -> Icons.Filled.TableRestaurant
    "reward" -> Icons.Filled.Loyalty
    "stock" -> Icons.Filled.Warehouse
    "ewallets" -> Icons.Filled.Wallet
    "clock" -> Icons.Filled.Schedule
    "tax" -> Icons.Filled.Percent
    "barcode" -> Icons.Filled.ViewWeek
    "locale" -> Icons.Filled.Language
    "invoice" -> Icons.Filled.Description
    "info" -> Icons.Filled.Storefront
    else -> Icons.Filled.SettingsApplications
}

/** Per-section icons; unknown ids fall back to the tab icon. */
fun sectionIcon(id: String): ImageVector = when (id) {
    "register" -> Icons.Filled.PointOfSale
    "cash" -> Icons.Filled.Payments
    "receipt" -> Icons.AutoMirrored.Filled.ReceiptLong
    "integrations" -> Icons.Filled.Extension
    "tax_advanced" -> Icons.Filled.Tune
    "locale_language" -> Icons.Filled.Translate
    "locale_money" -> Icons.Filled.Payments
    "locale_payments" -> Icons.Filled.Payment
    "locale_time" -> Icons.Filled.Schedule
    "locale_advanced" -> Icons.Filled.Tune
    "bir_business" -> Icons.Filled.Business
    "bir_vat" -> Icons.Filled.Percent
    "bir_machine" -> Icons.Filled.PointOfSale
    "bir_books" -> Icons.AutoMirrored.Filled.MenuBook
    "bir_provider" -> Icons.Filled.VerifiedUser
    "info" -> Icons.Filled.Info
    "system_info" -> Icons.Filled.Computer
    "license" -> Icons.Filled.Gavel
    "email" -> Icons.Filled.Email
    else -> tabIcon(id)
}
