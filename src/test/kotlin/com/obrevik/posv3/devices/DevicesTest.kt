package com.obrevik.posv3.devices

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.sync.SoftwareDeviceKey
import com.obrevik.posv3.shop.sync.SyncClient
import com.obrevik.posv3.sync.Office
import com.obrevik.posv3.ui.devices.DeviceCard
import com.obrevik.posv3.ui.devices.DevicesModel
import com.obrevik.posv3.ui.devices.DevicesService
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DevicesTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    @Test
    fun withoutAnOfficeTheManagerSeesThisDevice() {
        t.signIn("Test Manager")
        t.open("devices")
        // The test passes once the device's own name appears; there is no assert beyond this wait.
        t.waitFor(Session.thisDevice().name)
    }

    @Test
    fun theOfficesDevicesAreListedACodePairsAnotherAndARevokedOneCanNoLongerSync() = runBlocking {
        Office().use { office ->
            val session = office.paired(ApplicationProvider.getApplicationContext<Context>())
            // As the page builds it.
            val model = DevicesModel(session, source = { DevicesService.forSession(it).screen() })
            model.load()
            val mine = model.state.screen!!
            // Before any other pairing, the only device listed is this one.
            assert(mine.devices.single().deviceId == mine.thisDevice) { mine }

            model.pair()
            val code = model.code!!
            assert(code.minutes == 15L) { code }
            // A fresh key with device id 0 goes into pairing, and pair returns the id the office
            // assigns.
            val other = SyncClient(office.link, SoftwareDeviceKey(), 0)
            val second = other.pair(code.code, "Second till", "1.0.0")
            assert(second.ok) { second }

            // Signed with another key than the one paired: refused.
            assert(SyncClient(office.link, SoftwareDeviceKey(), second.deviceId).signIn("ben", "ben-pass-1").error == "rpos_sync_error_signature")
            // Reloads so the second device is in the model's screen before it is unpaired.
            model.load()
            val row = model.state.screen!!.devices.single { it.deviceId == second.deviceId }
            model.unpair(DeviceCard.of(row, mine.thisDevice, live = true))
            assert(model.state.screen!!.devices.single { it.deviceId == second.deviceId }.revokedAt != null)
            // The client that paired, using its own key, is now refused as revoked instead of with
            // a signature error.
            assert(other.signIn("ben", "ben-pass-1").error == "rpos_sync_error_revoked")
        }
    }
}
