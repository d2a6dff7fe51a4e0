package com.obrevik.posv3.shop.sync

import android.content.Context

import com.obrevik.pos.core.CopyImported
import com.obrevik.pos.core.Device
import com.obrevik.pos.core.Paired
import com.obrevik.pos.core.Shop
import com.obrevik.pos.core.SignedInOnline
import com.obrevik.pos.core.deviceIsSetUp
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.OpenDevice
import com.obrevik.posv3.shop.PeopleList
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import com.obrevik.posv3.shop.ShopServer
import com.obrevik.posv3.shop.SignInPerson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The pairing steps that go to the server. Holds the one [SyncClient]
 * reused from pairing to the first download.
 *
 * The pairing key is looked up by the name kept in the settings; when
 * there is no name yet a new one is made.
 */
class ServerPairWork(
    private val context: Context,
    private val shop: PairedShop,
) : PairWork {

    private var settings: SyncSettings = shop.settings()
    private var client: SyncClient? = null
    private var key: DeviceKey? = null

    /** the shop opened by the last download, handed to the session when selling starts */
    private var opened: Shop? = null

    /** this phone's copy of the shop's file, kept between downloads */
    private var device: Device? = null

    override val paired: Boolean
        get() = settings.isPaired

    override val pairedTitle: String
        get() = Words.t("pair_done", settings.deviceId ?: 0L, settings.shopName ?: "")

    /** the pairing key by its name */
    private fun keyOf(alias: String): DeviceKey = DeviceKeys.open(context.applicationContext, alias)

    /** the connection for this round - made once and remembered */
    private suspend fun client(): SyncClient {
        client?.let { return it }
        val made = withContext(Dispatchers.IO) {
            // make the pairing key's name the first time through and remember it
            val alias = settings.deviceKeyName ?: DeviceKeys.newAlias().also {
                // This is held in memory only until pair() saves the settings.
                settings = settings.copy(deviceKeyName = it)
            }
            val theKey = keyOf(alias)
            key = theKey
            SyncClient(settings.shopLink ?: error("no shop link"), theKey, settings.deviceId ?: 0)
        }
        client = made
        return made
    }

    override suspend fun pair(code: String): Paired {
        val connection = client()
        val result = connection.pair(code, Session.deviceName(), "1.0.0")
        if (result.ok) withContext(Dispatchers.IO) {
            // Starts from the saved settings, but keeps the key name from memory: one made in
            // client() is only saved here, once pairing succeeds. A blank shop name keeps the old
            // one. syncedAt is cleared, so a new pairing needs a fresh download.
            settings = shop.settings().copy(
                shopName = result.shopName.ifEmpty { settings.shopName },
                deviceId = result.deviceId,
                deviceKeyName = settings.deviceKeyName,
                deviceKeyStore = key?.keyStore,
                copyImportedAt = null,
            )
            shop.save(settings)
        }
        return result
    }

    override suspend fun signIn(username: String, password: String): SignedInOnline =
        client().signIn(username, password)

    override suspend fun download(
        person: SignedInOnline,
        password: String,
        progress: (CopyProgress) -> Unit,
    ): CopyImported {
        val connection = client()
        // The shop's file is opened only if it is already set up. Otherwise firstDownload makes it
        // and hands it back through the callback.
        val copy = device ?: withContext(Dispatchers.IO) {
            if (deviceIsSetUp(shop.file)) Device.open(shop.file) else null
        }
        device = copy
        val fetched = SetupFlow.firstDownload(
            connection, shop.file, person, password, progress, copy,
        ) { made -> device = made }
        // The old shop is closed before it is replaced. A failure while closing is ignored so the
        // new download still finishes.
        opened?.let { previous ->
            withContext(Dispatchers.IO) {
                try {
                    previous.close()
                } catch (e: Exception) {
                }
            }
        }
        opened = fetched.shop
        // This is reached only if firstDownload returns, so syncedAt marks a finished download.
        withContext(Dispatchers.IO) {
            PeopleList.remember(shop.file, person.personId, person.name, person.username)
            settings = settings.copy(copyImportedAt = ShopClock.unixNow())
            shop.save(settings)
        }
        return fetched.imported
    }

    override suspend fun startSelling(person: SignedInOnline, password: String): Session {
        // download() must have run first.
        val bookFile = device ?: error("the shop's file isn't made yet")
        val alias = settings.deviceKeyName ?: error("no device key")
        val handle = OpenDevice(
            shop.file,
            bookFile,
            ShopServer(settings) { keyOf(alias) },
        )
        // 30 × 24 × 3600 = 2,592,000 seconds after signedInAt.
        val signedIn = SignInPerson(
            id = person.personId,
            name = person.name,
            usable = true,
            // a month after the online sign-in
            until = person.signedInAt + 30 * 24 * 3600L,
            username = person.username.takeIf { it.isNotEmpty() },
        )
        val already = opened
        // If this were left set, a later download would close the shop while the session still
        // uses it.
        opened = null // the session takes it over
        // A shop kept from the download is reused; otherwise the session has to open the file with
        // the password.
        return if (already != null) Session.of(handle, already, signedIn)
        else Session.unlock(handle, signedIn, password)
    }
}
