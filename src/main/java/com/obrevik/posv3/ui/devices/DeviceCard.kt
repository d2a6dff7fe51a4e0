package com.obrevik.posv3.ui.devices

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.SyncProblem

import com.obrevik.pos.core.DeviceRow
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.LabelTone
import com.obrevik.posv3.ui.common.ModuleWords

/**
 * One paired device, shaped the way a list row needs it.
 */
class DeviceCard(
    /** The office's device id; what [DevicesModel.unpair] revokes. */
    val id: Long,
    val name: String,
    val labels: List<DeviceLabel>,
    val lines: List<String>,
    /** The device this app runs on. */
    val mine: Boolean,
    /** Live, still paired and not this device: revoking yourself would cut the office off. */
    val canRevoke: Boolean,
) {
    /** The non-empty parts of the card, joined as sentences for reading aloud. */
    val spoken: String
        get() = (listOf(name) + labels.map { it.text } + lines).filter { it.isNotEmpty() }.joinToString(". ")

    companion object {
        fun of(row: DeviceRow, thisDevice: Long?, live: Boolean): DeviceCard {
            val mine = thisDevice != null && row.deviceId == thisDevice
            val labels = mutableListOf<DeviceLabel>()
            if (mine) labels += DeviceLabel(ModuleWords.l("rpos_devices_this"), LabelTone.Accent, Icons.Filled.PhoneAndroid)
            val revoked = row.revokedAt
            if (revoked != null) {
                labels += DeviceLabel(ModuleWords.l("rpos_devices_revoked_on", revoked), icon = Icons.Filled.Block)
            } else if (row.stale) {
                labels += DeviceLabel(ModuleWords.l("rpos_devices_stale"), LabelTone.Warning, Icons.Filled.SyncProblem)
            }
            // Copies that disagreed with the office's on the last check.
            if (row.mismatches > 0) {
                labels += DeviceLabel(
                    ModuleWords.l("rpos_devices_mismatches", row.mismatches.toString()),
                    LabelTone.Warning,
                    Icons.Filled.ErrorOutline,
                )
            }

            val lines = mutableListOf<String>()
            // The platform and key store come as word keys, with the office's own text as fallback.
            lines += listOf(Words.label(row.platformKey, row.platform), row.appVersion)
                .filter { it.isNotBlank() }.joinToString(" · ")
            lines += ModuleWords.l("rpos_devices_paired", row.pairedAt, row.pairedBy)
            lines += row.syncedAt?.let { ModuleWords.l("rpos_devices_synced", it) } ?: ModuleWords.l("rpos_devices_never_synced")
            if (row.checked > 0) lines += ModuleWords.l("rpos_devices_checked", row.checked.toString())
            if (row.keyStore.isNotBlank()) lines += ModuleWords.l("rpos_devices_key", Words.label(row.keyKey, row.keyStore))
            row.problem?.let { lines += ModuleWords.l("rpos_devices_problem", it.at, it.what) }

            return DeviceCard(
                id = row.deviceId,
                name = row.name,
                labels = labels,
                lines = lines.filter { it.isNotEmpty() },
                mine = mine,
                canRevoke = live && revoked == null && !mine,
            )
        }
    }
}
