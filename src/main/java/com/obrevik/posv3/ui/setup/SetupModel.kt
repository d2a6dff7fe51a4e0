package com.obrevik.posv3.ui.setup

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.ShopClock
import com.obrevik.posv3.shop.sync.LinkResult
import com.obrevik.posv3.shop.sync.PairedShop
import com.obrevik.posv3.shop.sync.ShopLink
import com.obrevik.posv3.shop.sync.SyncSettings
import com.obrevik.posv3.ui.common.BarTone
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** State and actions of the shop-link setup step: the link is checked first,
 *  then shown on a confirm card, and only saved once confirmed.
 *  A link for a different shop than the saved one puts the old shop's folder
 *  aside before anything is written.
 */
class SetupModel(
    private val shop: PairedShop,
    /** The probe that checks a link, injected. */
    private val check: suspend (String) -> LinkResult,
    /** The scope the check and the save run on. */
    private val scope: CoroutineScope) {

    /** The link in the box; starts with the saved one, or empty. */
    var link by mutableStateOf(shop.settings().shopLink ?: "")

    /** True while the confirm card shows the found shop. */
    var confirm by mutableStateOf(false)

    /** The sentence while checking — null = the bar is the user's again. */
    var checking by mutableStateOf<String?>(null)

    /** The line under the step title — error or info. */
    var problem by mutableStateOf<Pair<String, BarTone>?>(null)

    /** The probe's Found, held until it is saved. */
    var found by mutableStateOf<LinkResult.Found?>(null)

    /** Why the last save failed, shown on the confirm card. */
    var saveProblem by mutableStateOf<String?>(null)

    /**
     * The running check, kept so cancel() can stop it; null when no check runs.
     */
    private var job: Job? = null

    /** True while a save runs, so a second Next does not start another. */
    private var saving = false

    /**
     * Blocked while a check runs; on the confirm card it stays enabled even if the box is blank.
     */
    val canNext get() = checking == null && (confirm || link.isNotBlank())

    /**
     * Any edit clears the old error, since it described the previous text.
     */
    fun typed(text: String) { link = text; problem = null }

    fun next(onSaved: () -> Unit) {
        // On the confirm card, Next saves the found shop instead of checking again.
        if (confirm) {
            if (saving) return
            saving = true
            scope.launch { try { save(onSaved) } finally { saving = false } }
            return
        }
        val tail = ShopLink.normalize(link).second
        // A non-null second part is a word key for a format error, so the probe is never called.
        if (tail != null) { problem = Words.t(tail) to BarTone.Error; return }
        problem = null; checking = Words.t("checking")
        this.job = scope.launch {
            // After five seconds the sentence says the check is slow.
            val slow = launch { delay(5000L); checking = Words.t("checking_slow") }
            val result: LinkResult? = try {
                check(link)
            } catch (e: CancellationException) { null } finally { slow.cancel() }
            // Cleared for every outcome so the bar is usable again.
            checking = null; this@SetupModel.job = null
            problem = when (result) {
                is LinkResult.Found -> { found = result; confirm = true; null }
                is LinkResult.Invalid -> Words.t(result.wordKey) to BarTone.Error
                LinkResult.NotRadiance -> Words.t("check_not_radiance") to BarTone.Error
                LinkResult.NoShop -> Words.t("check_no_shop") to BarTone.Error
                LinkResult.Offline -> Words.t("check_offline") to BarTone.Error
                LinkResult.TimedOut -> Words.t("check_timeout") to BarTone.Error
                is LinkResult.ServerError -> Words.t("check_server", result.status) to BarTone.Error
                null -> Words.t("check_cancelled") to BarTone.Info
            }
        }
    }

    /** Stops a running check. */
    fun cancel() { job?.cancel() }

    /** On the confirm card Back returns to the link box; otherwise it leaves. */
    fun back(onLeave: () -> Unit) { if (confirm) { confirm = false; saveProblem = null } else onLeave() }

    /** Saves the found shop into the settings. A different link than the
     *  current one starts from fresh settings, and an existing shop file has
     *  its folder put aside first. Runs on IO. */
    private suspend fun save(onSaved: () -> Unit) {
        // Without a found shop nothing is saved and onSaved is not called.
        val root = found ?: return
        try {
            withContext(Dispatchers.IO) {
                val old = shop.settings()
                // Only a different link with an existing file moves the old folder, before the new
                // settings are written.
                if (old.shopLink != root.root && File(shop.file).exists()) putAside(shop.folder)
                // The same link keeps its other settings; a new link starts from defaults.
                val carried = if (old.shopLink == root.root) old else SyncSettings()
                shop.save(carried.copy(shopLink = root.root, shopName = root.shopName, setUpAt = ShopClock.unixNow()))
            }
            onSaved()
        } catch (e: Exception) {
            // Messages can be null, so the exception's class name is shown instead.
            saveProblem = Words.t("saved_failed", e.message ?: e.javaClass.simpleName)
        }
    }

    companion object {
        /** Moves [folder] into a timestamped subfolder of "<name>-old" beside it. */
        fun putAside(folder: File) {
            // For example, folder "x/shop" goes to "x/shop-old/<current millis>".
            val dest = File(File(folder.absoluteFile.parentFile, "${folder.name}-old"), System.currentTimeMillis().toString())
            dest.parentFile?.mkdirs()
            // renameTo returns false on failure; check turns that into an exception, which save
            // shows on the card.
            check(folder.renameTo(dest)) { "the other shop's folder could not be moved to $dest" }
        }
    }
}
