package com.obrevik.posv3.shop.sync

import com.obrevik.pos.core.Device
import com.obrevik.pos.core.PosException
import com.obrevik.pos.core.Shop
import com.obrevik.pos.core.SignedInOnline
import com.obrevik.posv3.shop.ShopClock
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The phone's first-run steps as suspending functions: signing in online and
 * the first download of the shop.
 */
object SetupFlow {

    /**
     * Signs in online and opens the shop on this device.
     *
     * A refused sign-in comes back as no shop with the server's answer.
     */
    suspend fun signInOnline(
        client: SyncClient,
        device: Device,
        username: String,
        password: String,
    ): Pair<Shop?, SignedInOnline> {
        val online = client.signIn(username, password)
        if (!online.ok) {
            // An error starting with "http_0" is thrown as no answer rather than returned as a
            // refused sign-in.
            if (online.error.startsWith("http_0")) {
                throw NoAnswerException("the shop's server didn't answer")
            }
            return null to online
        }

        val shop = withContext(Dispatchers.IO) {
            device.signInOnline(online.personId, password, online.signedInAt, online.unlockKey)
        }
        try {
            withContext(Dispatchers.IO) {
                shop.syncSetPersonToken(online.personId, online.personToken, online.tokenExpiresAt)
                // Only set the unlock key when the shop doesn't have one yet.
                if (!shop.syncHasUnlockKey()) shop.syncSetUnlockKey(online.unlockKey)
            }
        } catch (e: Throwable) {
            // The shop is closed before rethrowing, so a failed setup never hands back an open
            // shop.
            withContext(Dispatchers.IO) { shop.close() }
            throw e
        }
        return shop to online
    }

    /**
     * The whole first download: make (or reuse) the device, open the shop,
     * take the copy, download it and import it.
     */
    suspend fun firstDownload(
        client: SyncClient,
        shopFile: String,
        person: SignedInOnline,
        password: String,
        progress: (CopyProgress) -> Unit = {},
        device: Device? = null,
        onDevice: (Device) -> Unit = {},
    ): FirstDownload {
        // Report progress before any of the I/O starts.
        progress(CopyProgress("device", 0, 0))
        // A device already made by an earlier attempt is reused instead of made again.
        val dev = device ?: withContext(Dispatchers.IO) {
            // The shop file's folder must exist before the device is made there.
            File(shopFile).absoluteFile.parentFile?.mkdirs()
            Device.create(shopFile, person.personId, password, person.signedInAt)
        }
        // Hand the device back before the long steps that follow.
        onDevice(dev)
        val shop = withContext(Dispatchers.IO) {
            // The later of the sign-in time and the clock, so a phone clock running behind never
            // unlocks earlier than the sign-in (signedInAt 1000, now 990 gives 1000).
            val asOf = maxOf(person.signedInAt, ShopClock.unixNow())
            try {
                dev.unlock(person.personId, password, asOf)
            } catch (e: PosException.NotOnThisDevice) {
                // Not yet signed in on this device: sign in with the online answer instead.
                dev.signInOnline(person.personId, password, person.signedInAt, person.unlockKey)
            }
        }

        try {
            // Unlike signInOnline, the unlock key here is always overwritten.
            withContext(Dispatchers.IO) { shop.syncSetUnlockKey(person.unlockKey) }

            progress(CopyProgress("making", 0L, 0L))
            // The person credential is the id and token joined by a dot, e.g. "7" and "abc" give
            // "7.abc".
            client.person = "${person.personId}.${person.personToken}"
            val manifest = client.copy()

            val down = File(downloadFile(shopFile))
            client.download(manifest, down) { c, t -> progress(CopyProgress("downloading", c, t)) }

            progress(CopyProgress("importing", manifest.bytes, manifest.bytes))
            val imported = withContext(Dispatchers.IO) {
                val imported = shop.syncImportCopy(
                    down.path, manifest, client.deviceId, ShopClock.unixNow(),
                )
                shop.syncSetPersonToken(person.personId, person.personToken, person.tokenExpiresAt)
                imported
            }
            // Only reached on success; after a failure the downloaded file stays on disk.
            down.delete()
            progress(CopyProgress("done", manifest.bytes, manifest.bytes))
            return FirstDownload(dev, shop, imported)
        } catch (e: Throwable) {
            // Close the shop on any failure, then rethrow.
            withContext(Dispatchers.IO) { shop.close() }
            throw e
        }
    }

    /** The download lands here. */
    fun downloadFile(shopFile: String): String = "$shopFile.download"
}
