package com.obrevik.posv3.shop.sync

import android.content.Context
import java.util.UUID

/**
 * The one holder of the way the device key is opened.
 *
 * The AndroidKeystore provider only exists on Android, so [open] can be swapped, for instance
 * by a test, and the code that signs with the key never needs to know which one it got.
 */
object DeviceKeys {
    /** Mints a new, unique alias for a desk's own key in the Keystore. */
    fun newAlias(): String = "AcmePOS-" + UUID.randomUUID().toString().replace("-", "")

    /** Opens the device key under an alias, creating it when it does not exist yet. */
    @Volatile
    var open: (Context, String) -> DeviceKey = { context, alias ->
        try {
            KeystoreDeviceKey.openOrCreate(context, alias)
        } catch (missing: java.security.KeyStoreException) {
            // No Android keystore (a host JVM): a software key, kept by its alias while the app runs.
            synchronized(software) { software.getOrPut(alias) { SoftwareDeviceKey() } }
        }
    }

    private val software = HashMap<String, DeviceKey>()
}
