/*
 * Holds ready-made Compose lambdas for the app shell: the navigation-rail logo, the modules menu
 * icon, chip labels and icons, dialog titles and confirm labels, and the contents of the sign-out,
 * free-start, refer and pairing buttons. Each value is built once, when the object is first used,
 * so every caller receives the same lambda instance rather than a new one on each recomposition.
 * All visible text comes from Words by key, so the shown wording follows whatever Words returns
 * for that key.
 */
package com.obrevik.posv3.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.R
import com.obrevik.posv3.Words

/**
 * Fields with a RowScope or ColumnScope receiver can only be passed to slots that supply that
 * scope. The plain fields fit any slot that takes a no-argument composable.
 */
internal object ComposableSingletonsShell {
    /**
     * The ColumnScope receiver ties this logo to a column-style header slot. It takes 12dp top
     * plus 8dp bottom padding around a 36dp mark, so it uses 56dp of height in all.
     */
    @JvmField
    val navRailLogo: @Composable (ColumnScope.() -> Unit) =
        @Composable { Image(painterResource(R.drawable.ic_mark), Words.t("nav_name"), Modifier.padding(top = 12.dp, bottom = 8.dp).size(36.dp)) }

    @JvmField
    val modulesMenuIcon: @Composable (() -> Unit) =
        @Composable { Icon(Icons.Filled.Menu, contentDescription = Words.t("nav_modules")) }

    @JvmField
    val testShopChipLabel: @Composable (() -> Unit) =
        @Composable { Text(Words.t("test_shop_chip")) }

    /**
     * Sized to AssistChipDefaults.IconSize to match an assist chip's leading-icon slot. The null
     * description leaves the chip's text label as the only spoken name.
     */
    @JvmField
    val testShopChipIcon: @Composable (() -> Unit) =
        @Composable { Icon(Icons.Filled.Science, null, Modifier.size(AssistChipDefaults.IconSize)) }

    @JvmField
    val freeEditionChipLabel: @Composable (() -> Unit) =
        @Composable { Text(Words.t("free_edition")) }

    @JvmField
    val freeEditionChipIcon: @Composable (() -> Unit) =
        @Composable { Icon(Icons.Filled.Storefront, null, Modifier.size(AssistChipDefaults.IconSize)) }

    /**
     * Label and icon come as separate values for components that take two slots. This icon keeps
     * its default size, unlike the 18dp icons inside the button contents below.
     */
    @JvmField
    val freeStartLabel: @Composable (() -> Unit) =
        @Composable { Text(Words.t("free_start")) }

    @JvmField
    val freeStartIcon: @Composable (() -> Unit) =
        @Composable { Icon(Icons.Filled.Storefront, null) }

    @JvmField
    val pairStartLabel: @Composable (() -> Unit) =
        @Composable { Text(Words.t("pair_start")) }

    @JvmField
    val pairStartIcon: @Composable (() -> Unit) =
        @Composable { Icon(Icons.Filled.Link, null) }

    @JvmField
    val referLabel: @Composable (() -> Unit) =
        @Composable { Text(Words.line("rpos_refer_title")) }

    @JvmField
    val referIcon: @Composable (() -> Unit) =
        @Composable { Icon(Icons.Filled.Redeem, null) }

    @JvmField
    val signOutLabel: @Composable (() -> Unit) =
        @Composable { Text(Words.t("nav_sign_out")) }

    /**
     * The tint reads LocalBrand.current at composition time, so the colour comes from whichever
     * brand is provided where the icon is drawn. Every other icon here uses the default tint.
     */
    @JvmField
    val signOutIcon: @Composable (() -> Unit) =
        @Composable { Icon(Icons.AutoMirrored.Filled.Logout, null, tint = LocalBrand.current.danger) }

    /**
     * Has the same text as testShopOkLabel but is a separate instance. The RowScope receiver
     * matches a button's content slot, such as a dialog confirm button.
     */
    @JvmField
    val freeLimitsOkLabel: @Composable (RowScope.() -> Unit) =
        @Composable { Text(Words.t("ok")) }

    @JvmField
    val freeLimitsIcon: @Composable (() -> Unit) =
        @Composable { Icon(Icons.Filled.Storefront, null) }

    @JvmField
    val freeLimitsTitle: @Composable (() -> Unit) =
        @Composable { Text(Words.t("free_limits_title")) }

    @JvmField
    val testShopOkLabel: @Composable (RowScope.() -> Unit) =
        @Composable { Text(Words.t("ok")) }

    @JvmField
    val testShopIcon: @Composable (() -> Unit) =
        @Composable { Icon(Icons.Filled.Science, null) }

    @JvmField
    val testShopTitle: @Composable (() -> Unit) =
        @Composable { Text(Words.t("test_shop_chip")) }

    /**
     * Uses a different key from testShopTitle, so the banner text and the dialog title can differ.
     */
    @JvmField
    val testShopBanner: @Composable (() -> Unit) =
        @Composable { Text(Words.t("test_shop_banner")) }

    /**
     * The four *ButtonContent values share one layout: an 18dp icon, an 8dp gap, then the label.
     * Changing the sizes in only one of them makes the buttons look uneven.
     */
    @JvmField
    val signOutButtonContent: @Composable (RowScope.() -> Unit) =
        @Composable { Icon(Icons.AutoMirrored.Filled.Logout, null, Modifier.size(18.dp)); Spacer(Modifier.width(8.dp)); Text(Words.t("nav_sign_out")) }

    @JvmField
    val freeStartButtonContent: @Composable (RowScope.() -> Unit) =
        @Composable { Icon(Icons.Filled.Storefront, null, Modifier.size(18.dp)); Spacer(Modifier.width(8.dp)); Text(Words.t("free_start")) }

    @JvmField
    val referButtonContent: @Composable (RowScope.() -> Unit) =
        @Composable { Icon(Icons.Filled.Redeem, null, Modifier.size(18.dp)); Spacer(Modifier.width(8.dp)); Text(Words.line("rpos_refer_title")) }

    @JvmField
    val pairStartButtonContent: @Composable (RowScope.() -> Unit) =
        @Composable { Icon(Icons.Filled.Link, null, Modifier.size(18.dp)); Spacer(Modifier.width(8.dp)); Text(Words.t("pair_start")) }
}
