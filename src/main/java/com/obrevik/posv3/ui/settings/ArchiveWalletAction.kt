/*
 * Passes only the wallet's walletId, plus the archived flag, to the model's archiveWallet,
 * suspending until it returns.
 */
package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsWallet

internal suspend fun archiveWalletAction(
    model: SettingsModel,
    wallet: SettingsWallet,
    archived: Boolean,
) = model.archiveWallet(wallet.walletId, archived)
