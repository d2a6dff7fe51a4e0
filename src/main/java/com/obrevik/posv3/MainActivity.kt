package com.obrevik.posv3

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.shop.FreeShop
import com.obrevik.posv3.shop.OpenDevice
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopServer
import com.obrevik.posv3.shop.TestShop
import com.obrevik.posv3.shop.sync.DeviceKeys
import com.obrevik.posv3.shop.sync.PairedShop
import com.obrevik.posv3.shop.sync.ServerPairWork
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.Shell
import com.obrevik.posv3.ui.SignIn
import com.obrevik.posv3.ui.Start
import com.obrevik.posv3.ui.problemOf
import com.obrevik.posv3.ui.setup.PairPage
import com.obrevik.posv3.ui.setup.RecoverPage
import com.obrevik.posv3.ui.setup.SetupPage
import com.obrevik.posv3.ui.setup.StartFreePage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Load the cached translations before the first frame is drawn.
        Words.load(this)
        // Let the update engine run its start-of-process work.
        AppUpdates.atStart(this)
        // Set last, so the first composition already reads the loaded words and runs after the
        // update engine's start work.
        setContent { App() }
    }

    override fun onResume() {
        super.onResume()
        // Let the update engine react to the activity coming back to the foreground.
        AppUpdates.resumed(this)
    }
}

/** Root composable. Opens the paired shop, the free shop or the test shop at startup,
 * then shows sign-in, setup and pairing pages or the shell of a signed-in session. */
@Composable
fun App() {
    val context = LocalContext.current
    var device by remember { mutableStateOf<OpenDevice?>(null) }
    var failed by remember { mutableStateOf<Throwable?>(null) }
    var prompt by remember { mutableStateOf(false) }
    var session by remember { mutableStateOf<Session?>(null) }
    var personId by remember { mutableStateOf<Long?>(null) }
    // Whether we are onboarding a server (link) or pairing a device (pair) from test mode.
    var pairMode by rememberSaveable { mutableStateOf<String?>(null) } // null | link | pair
    // Saved across activity recreation, unlike the device and session above, which are opened
    // again.
    var route by rememberSaveable { mutableStateOf<String?>(null) } // null | start | recover
    val shop = remember { PairedShop.of(context.filesDir) }
    val freeShop = remember { FreeShop.of(context.filesDir) }

    // Close whichever device is open when this composition leaves, so a recreated activity
    // does not keep the previous one open.
    DisposableEffect(Unit) {
        onDispose {
            try {
                device?.device?.close()
            } catch (_: Throwable) {
            }
        }
    }

    LaunchedEffect(Unit) {
        try {
            // Precedence is paired shop, then free shop, then the test shop, which is created on
            // first use. The ready checks and the test-shop setup run on the IO dispatcher.
            val opened =
                if (withContext(Dispatchers.IO) { shop.ready() }) openPaired(context, shop)
                else if (withContext(Dispatchers.IO) { freeShop.ready() }) Session.open(freeShop.file, free = true)
                else Session.open(withContext(Dispatchers.IO) { TestShop.ensure(File(context.filesDir, "test-shop")) })
            device = opened
        } catch (e: Throwable) {
            failed = e
        }
    }

    // A single place that turns an opened Session into an unlocked app: close the
    // previous device when the session brought a different one, and remember the
    // signed-in person for the next sign-in.
    fun opened(s: Session) {
        device?.let { prev ->
            if (prev.device !== s.device.device) {
                try {
                    // A failing close is ignored so that switching to the new session still goes
                    // ahead.
                    prev.device.close()
                } catch (_: Throwable) {
                }
            }
        }
        device = s.device
        personId = s.person.id
        session = s
    }

    fun pair() {
        // A shop that is already set up goes straight to pairing. Otherwise the server is linked
        // first.
        pairMode = if (shop.settings().isSetUp) "pair" else "link"
    }

    // The page for the current state; shown inside Start until it asks for the
    // update prompt, then together with that prompt.
    val content: @Composable () -> Unit = {
    when {
    session != null -> {
        // Captured so the callbacks below act on this session even after the session state is
        // cleared.
        val unlocked = session!!

        // On a test shop, leaving the session can also lead into pairing or into
        // registering a free shop.
        val onLock: (() -> Unit)? =
            { personId = unlocked.person.id; session = null; unlocked.close(); pair() }.takeIf { unlocked.device.testShop }
        val onRegister: (() -> Unit)? =
            { personId = unlocked.person.id; session = null; unlocked.close(); route = "start" }.takeIf { unlocked.device.testShop }
        val onDone: () -> Unit = {
            personId = unlocked.person.id
            session = null
            unlocked.close()
        }

        Shell(unlocked, onLock, onSettingsAction = onRegister, onDone = onDone)
    }
    // The start route is checked before pairing and sign-in, so it wins while set.
    route == "start" -> StartFreePage(freeShop, { route = null }, { opened(it); route = null })
    // Recovery applies only to an open free shop. Otherwise a recover route falls through to the
    // pages below.
    route == "recover" && device != null && device!!.free -> RecoverPage(freeShop, device!!, { route = null }, { device = it }, { src, unlocked -> device = src; personId = unlocked.person.id; session = unlocked; route = null })
    pairMode == "link" -> SetupPage(shop, { pairMode = null }, { pairMode = "pair" })
    pairMode == "pair" -> {
        // Kept for as long as this page stays in composition.
        val work = remember { ServerPairWork(context, shop) }
        PairPage(work, { pairMode = "link" }, { pairMode = null }, { s -> opened(s); pairMode = null })
    }
    device != null -> {
        // A test shop offers pairing and registering; a free shop offers staff recovery.
        val logoTaps: (() -> Unit)? = { pair() }.takeIf { device!!.testShop }
        val onRegisterLogoTaps: (() -> Unit)? = { route = "start" }.takeIf { device!!.testShop }
        val onRecoverStaff: (() -> Unit)? = { route = "recover" }.takeIf { device!!.free }
        SignIn(device!!, personId, logoTaps, onRegisterLogoTaps, onRecoverStaff) { session = it }
    }
    failed != null -> Failed(failed!!)
    else -> Box(Modifier.fillMaxSize().background(LocalBrand.current.page))
    }
    }
    // True once opening the device has finished, successfully or not.
    val ready = device != null || failed != null
    // Once the update prompt is asked for, the page is shown outside Start, together with the
    // prompt.
    if (prompt) {
        content()
        AppUpdates.Prompt()
    } else {
        Start(ready, { prompt = true }) { content() }
    }
}

/** Open the paired shop with a server connection that uses this device's key.
 * The sync settings are read on the IO dispatcher. */
private suspend fun openPaired(
    context: Context,
    paired: PairedShop,
): OpenDevice {
    val settings = withContext(Dispatchers.IO) { paired.settings() }
    // An unset key name becomes an empty string. The key itself is opened only when the server
    // connection asks for it.
    val key = settings.deviceKeyName.orEmpty()
    // The application context is used so the lambda does not hold on to the activity.
    val appContext = context.applicationContext
    return Session.open(
        paired.file,
        server = ShopServer(settings) { DeviceKeys.open(appContext, key) },
    )
}

/** A setup/config failure, shown with what to do about it rather than bare. */
@Composable
private fun Failed(e: Throwable) {
    val problem = problemOf(e)
    val b = LocalBrand.current
    Column(Modifier.fillMaxSize().background(b.page).padding(32.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(problem.text, color = b.danger, style = MaterialTheme.typography.titleMedium)
        Text(problem.fix, color = b.muted)
        // Falls back to the exception's class name when it has no message.
        Text(e.message ?: e::class.java.simpleName, color = b.muted, style = MaterialTheme.typography.bodySmall)
    }
}
