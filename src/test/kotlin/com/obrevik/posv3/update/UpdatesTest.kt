package com.obrevik.posv3.update

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.obrevik.posv3.BuildConfig
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.Words
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo

private const val VERSION = "1.0.1"
private const val CODE = BuildConfig.VERSION_CODE + 1L

/**
 * The update server's stand-in (stubs/updates) on 127.0.0.1 with an APK one version newer than the
 * app, set as the app's manifest before the app starts. [auto] false: the last check was just now,
 * so the start looks for no update on its own. [news]: a news feed it serves too, set as the app's.
 */
class StandIn(private val auto: Boolean = true, private val news: String? = null) : ExternalResource() {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var dir: File
    private lateinit var server: Process

    override fun before() {
        dir = Files.createTempDirectory("updates").toFile()
        File(dir, "AndroidManifest.xml").writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="${context.packageName}"
            android:versionCode="$CODE" android:versionName="$VERSION"><uses-sdk android:minSdkVersion="26"/></manifest>""",
        )
        ProcessBuilder("aapt", "package", "-M", "$dir/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "$dir/new.apk")
            .inheritIO().start().waitFor()
        val port = ServerSocket(0).use { it.localPort }
        val feed = news?.let { File(dir, "news.json").apply { writeText(it) }.path }
        server = ProcessBuilder(listOfNotNull("${System.getProperty("java.home")}/bin/java", "stubs/updates/Updates.java", "$port", feed, "$dir/new.apk"))
            .redirectErrorStream(true).start()
        server.inputReader().readLine() // its first line: it listens
        val prefs = context.getSharedPreferences("updates", Context.MODE_PRIVATE).edit()
        prefs.putString("manifest", "http://127.0.0.1:$port/latest.json")
        if (!auto) prefs.putLong("checked", System.currentTimeMillis())
        prefs.commit()
        if (feed != null) context.getSharedPreferences("news", Context.MODE_PRIVATE).edit().putString("feed", "http://127.0.0.1:$port/news.json").commit()
        // Updates keeps one updater per process: made anew for this test's app.
        Updates::class.java.getDeclaredField("updater").apply { isAccessible = true }.set(null, null)
    }

    override fun after() {
        server.destroyForcibly() // also when left stalled
        server.waitFor()
        dir.deleteRecursively()
    }

    fun stall(on: Boolean) = ProcessBuilder("kill", if (on) "-STOP" else "-CONT", "${server.pid()}").start().waitFor()

    val apkSize get() = File(dir, "new.apk").length()

    /**
     * The package manager's side (a host under Robolectric): the installed app's signer, and the
     * downloaded file read as [packageName] signed by [signer].
     */
    fun host(packageName: String = context.packageName, signer: String = "0a0b") {
        val pm = shadowOf(context.packageManager)
        pm.getInternalMutablePackageInfo(context.packageName).signingInfo = signed("0a0b")
        val apk = PackageInfo().also {
            it.packageName = packageName
            it.longVersionCode = CODE
            it.versionName = VERSION
            it.signingInfo = signed(signer)
        }
        pm.setPackageArchiveInfo(File(context.filesDir, "updates/RadiancePos-$CODE.apk").path, apk)
    }

    private fun signed(signer: String) =
        SigningInfo().also { Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(Signature(signer))) }
}

/** Job 1: the check on its own at start and from the menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class UpdatesTest {
    @get:Rule(order = 0)
    val server = StandIn()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    @Test
    fun offersTheNewVersionOnItsOwnAtStartAndFromTheMenu() {
        val offer = Words.t("upd_out_title", VERSION)
        // Nobody has signed in yet.
        t.waitFor(offer)
        app.onNodeWithTag("UpdateLater").performClick()
        app.waitUntil(10_000) { !t.shown(offer) }
        t.signIn("Test Manager")
        t.waitForTag("PersonMenu")
        app.onNodeWithTag("PersonMenu").performClick()
        t.click(Words.t("upd_check_updates"))
        t.waitFor(offer)
    }
}

/** Jobs 2 and 3: download and install from the card the menu's check opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class UpdateFlowTest {
    @get:Rule(order = 0)
    val server = StandIn(auto = false)

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    private fun offer() {
        server.host()
        t.signIn("Test Manager")
        t.waitForTag("PersonMenu")
        app.onNodeWithTag("PersonMenu").performClick()
        t.click(Words.t("upd_check_updates"))
        t.waitForTag("UpdateNow")
        app.onNodeWithTag("UpdateNow").performClick()
    }

    @Test
    fun aBrokenDownloadResumesADamagedFileIsRefusedAndTryAgainOffersRestart() {
        // An earlier download broke off halfway, with bytes that aren't the release's.
        File(server.context.filesDir, "updates/RadiancePos-$CODE.apk.part")
            .apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(server.apkSize.toInt() / 2))
        offer()
        t.waitFor(Words.t("upd_failed", Words.t("upd_err_sha", "")))
        app.onNodeWithTag("UpdateRetry").performClick()
        t.waitFor(Words.t("upd_ready_title", VERSION))
        assert(t.tagged("UpdateRestart"))
    }

    @Test
    fun restartAsksToAllowInstallsThenCommitsTheInstallerSession() {
        val context = server.context
        // Taken first: under Robolectric each PackageInstaller object keeps its own sessions.
        val installer = context.packageManager.packageInstaller
        offer()
        t.waitForTag("UpdateRestart")
        app.onNodeWithTag("UpdateRestart").performClick()
        t.waitFor(Words.t("upd_allow_title"))
        app.onNodeWithTag("UpdateAllow").performClick()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app.activity).nextStartedActivity.action)
        // Allowed there; back in the app the install goes on.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        app.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        app.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        // The commit sends the installer's answer to Updates.Installed.
        val answer = Updates.Installed::class.java.name
        app.waitUntil(30_000) { shadowOf(context as Application).broadcastIntents.any { it.component?.className == answer } }
        assertEquals(context.packageName, installer.allSessions.single().appPackageName)
    }
}

/** Job 4 and the refusals, through the updater the app makes. */
@RunWith(RobolectricTestRunner::class)
class UpdaterTest {
    @get:Rule
    val server = StandIn()

    private fun offered(u: Updater): Release = runBlocking {
        u.check(true)!!.join()
        (u.state.value as Updater.State.Available).release
    }

    @Test
    fun laterSkipCancelAndRetry() = runBlocking {
        val u = Updates.of(server.context)
        val r = offered(u)
        // Skipping holds back only this version; later holds back every one.
        val next = r.copy(versionCode = r.versionCode + 1)
        u.skip(r)
        assert(!u.asks(r) && u.asks(next))
        u.remindLater()
        assert(!u.asks(next))
        server.host()
        // Cancelled while the server stalls, the download goes back to the offer; tried again, it ends ready.
        server.stall(true)
        val download = u.update(r)!!
        while (u.state.value !is Updater.State.Downloading) delay(10)
        u.cancel()
        server.stall(false)
        download.join()
        assertEquals(Updater.State.Available(r), u.state.value)
        u.update(r)!!.join()
        assertEquals(Updater.State.Ready(r), u.state.value)
    }

    @Test
    fun refusesAnotherAppOrSignerAndIsUpToDateWhenNotNewer() = runBlocking {
        val u = Updates.of(server.context)
        val r = offered(u)
        server.host(packageName = "com.example.other")
        u.update(r)!!.join()
        assertEquals("upd_err_other_app", (u.state.value as Updater.State.Failed).reason)
        server.host(signer = "0c0d")
        u.update(r)!!.join()
        assertEquals("upd_err_signer", (u.state.value as Updater.State.Failed).reason)
        // The installed app is as new as the release.
        shadowOf(server.context.packageManager).getInternalMutablePackageInfo(server.context.packageName).longVersionCode = CODE
        u.check(true)!!.join()
        assertEquals(Updater.State.UpToDate(u.current()), u.state.value)
    }
}
