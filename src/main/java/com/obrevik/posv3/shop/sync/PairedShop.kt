package com.obrevik.posv3.shop.sync

import com.obrevik.pos.core.deviceIsSetUp

import java.io.File

/**
 * Where the paired shop lives on this phone, and whether it stands ready to sell.
 */
class PairedShop(val folder: File) {

    /**
     * The shop's database path; ready() and download are both derived from it.
     */
    val file: String get() = File(folder, "shop.sqlite").absolutePath

    /** What we learned about this shop when pairing, or absent before it has any. */
    private val settingsFile get() = File(folder, "settings.json")

    /**
     * A missing file and an unreadable one both yield default SyncSettings, so this never throws.
     */
    fun settings(): SyncSettings = try {
        if (settingsFile.isFile) SyncSettings.fromJson(settingsFile.readText()) else SyncSettings()
    } catch (_: Exception) {
        // an unreadable settings file falls back to the defaults
        SyncSettings()
    }

    fun save(settings: SyncSettings) {
        folder.mkdirs()
        // write to a temporary file and rename it over, so a crash mid-write
        // doesn't leave a half-written settings file
        val tmp = File(folder, "settings.json.tmp")
        tmp.writeText(settings.toJson())
        // renameTo can fail when the target already exists. The old file is deleted and the rename
        // tried once more. A crash in between leaves only the temporary file.
        if (!tmp.renameTo(settingsFile)) {
            settingsFile.delete()
            check(tmp.renameTo(settingsFile)) { "the shop's settings could not be saved in $folder" }
        }
    }

    /** Everything a shop needs before it sells, as far as a file on disk can say so. */
    fun ready(): Boolean {
        val s = settings()
        // A paired shop with no copyImportedAt has not finished its download, so it is not ready.
        return s.isPaired && s.copyImportedAt != null && deviceIsSetUp(file)
    }

    val download: File get() = File(SetupFlow.downloadFile(file))

    companion object {
        /** The one shop on this phone, kept in the "shop" folder under [filesDir]. */
        fun of(filesDir: File) = PairedShop(File(filesDir, "shop"))
    }
}
