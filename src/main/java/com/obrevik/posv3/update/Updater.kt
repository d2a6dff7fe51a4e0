package com.obrevik.posv3.update

import android.content.SharedPreferences
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Checks for, downloads, verifies and installs app updates. Device effects
 * sit behind [device]; its work runs on [scope], one job after another.
 */
class Updater(
  /** URL of the manifest describing the newest release. */
  val manifestUrl: String,
  private val device: UpdateDevice,
  private val prefs: SharedPreferences,
  private val dir: File,
  private val net: UpdateNet = UpdateNet(),
  private val now: () -> Long = System::currentTimeMillis,
  private val automatic: Boolean = true,
  private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
  private val startDelay: Long = 8_000,
  private val retryDelay: Long = 2_000
) {

  sealed interface State {
    data object Unknown : State
    data object Checking : State
    data class UpToDate(val version: String) : State
    data class Available(val release: Release) : State
    data class Downloading(val release: Release, val done: Float) : State
    data class Ready(val release: Release, val note: String? = null) : State
    /** Being verified and handed to the installer; waits for [installAnswer]. */
    data class Installing(val release: Release) : State
    /** A newer release whose minimum Android version is above this device's. */
    data class NotForThisDevice(val release: Release, val version: String) : State
    /** Installing from this source has to be allowed first. */
    data class Allow(val release: Release) : State

    /**
     * @param release the release that was being fetched or installed; null
     * when the check itself failed. [detail] gives the specifics of [reason].
     */
    data class Failed(
      val reason: String,
      val release: Release?,
      val detail: String? = null
    ) : State
  }

  private val _state = MutableStateFlow<State>(State.Unknown)
  val state: StateFlow<State> = _state

  private val _asked = MutableStateFlow(false)
  /**
   * Set when a check was explicitly asked for, cleared by [seen]. Only while
   * it is set does a failed check show as [State.Failed].
   */
  val asked: StateFlow<Boolean> = _asked

  /** The latest worker job; [next] runs new work after it. */
  @Volatile private var job: Job? = null

  /** Where the downloaded APK for [r] is kept. */
  fun file(r: Release) = File(dir, "RadiancePos-${r.versionCode}.apk")

  /** The installed version's name, as the device reports it. */
  fun current(): String = device.installed().versionName

  internal fun show(s: State) { _state.value = s }

  /** Clears [asked]. */
  fun seen() { _asked.value = false }

  /** Whether [r] should be offered: not skipped and not postponed by [remindLater]. */
  fun asks(r: Release): Boolean =
    r.versionCode != prefs.getLong(SKIPPED, -1).takeIf { it >= 0 } &&
      now() >= prefs.getLong(LATER, 0)

  fun remindLater() {
    // Postpones every release, not just the current one, for 24 hours.
    prefs.edit().putLong(LATER, now() + LATER_MS).apply()
  }

  /** Stops [asks] from offering this version. */
  fun skip(r: Release) {
    // Only this exact versionCode is suppressed; a higher one is offered again.
    prefs.edit().putLong(SKIPPED, r.versionCode).apply()
  }

  // ── startup ──────────────────────────────────────────────────────────────

  /**
   * The app's start hook: removes stale files, restores a remembered newer
   * release, and schedules a delayed check when one is due.
   */
  fun atStart() {
    clean()
    val local = device.installed().versionCode
    if (!automatic) return
    if (_state.value == State.Unknown) {
      val remember = remembered()
      // Restored only when newer than the installed version and supported by this device's SDK.
      if (remember != null && remember.versionCode > local && remember.minAndroid <= device.sdk)
        _state.value = if (complete(remember)) State.Ready(remember) else State.Available(remember)
    }
    // Delayed by startDelay, 8 s by default, after start.
    if (due()) scope.launch { kotlinx.coroutines.delay(startDelay); check() }
  }

  /**
   * Coming back to the app. A release waiting on the Allow setting continues
   * once installs are permitted: installed if already downloaded, downloaded
   * otherwise. In any other state a due check runs (automatic mode only).
   */
  fun resumed() {
    val held = _state.value
    if (held is State.Allow) {
      if (device.canInstall()) {
        if (complete(held.release)) restart(held.release) else update(held.release)
      }
    } else if (automatic && due()) check()
  }

  /**
   * A missing CHECKED reads as 0, so the first start is always due. A check at 10:00 makes the
   * next one due from 16:00.
   */
  private fun due() = now() - prefs.getLong(CHECKED, 0) >= EVERY_MS

  // ── the four jobs ────────────────────────────────────────────────────────

  /**
   * Looks for a newer release and records when it looked — the only writer
   * of [CHECKED]. Joins a running job if there is one, and returns null
   * without looking while a release is downloading, ready, installing or
   * waiting for Allow. [asked] marks an explicit request.
   */
  fun check(asked: Boolean = false): Job? {
    // Marked even when a running job is joined, so that job's failure is shown.
    if (asked) _asked.value = true
    busy()?.let { return it }
    // Captured when check is called, not when the queued job runs.
    val before = _state.value
    // These states are already past a check; a new look must not replace them.
    if (before is State.Downloading || before is State.Ready
        || before is State.Installing || before is State.Allow) return null
    // A quiet re-check leaves an Available release on screen.
    return next {
      // A quiet re-check of an Available release doesn't flash Checking. An asked one does.
      if (before !is State.Available || asked) _state.value = State.Checking
      try {
        val got = latest()
        // Time of the check and the release are saved in one edit.
        prefs.edit().putLong(CHECKED, now()).putString(RELEASE, got.toJson().toString()).apply()
        _state.value =
          when {
            // Checked before the file, so a downloaded APK for an unsupported SDK is never shown
            // as Ready.
            got.minAndroid > device.sdk -> State.NotForThisDevice(got, current())
            complete(got) -> State.Ready(got)
            else -> State.Available(got)
          }
      } catch (e: CancellationException) {
        throw e
      } catch (e: UpdateRefused) {
        // Nothing newer is still a successful check; the remembered release
        // is forgotten.
        if (e.reason == "upd_err_not_newer") {
          // A 404 or an older manifest also restarts the six-hour clock. Dropping RELEASE stops
          // atStart restoring a release that is no longer offered.
          prefs.edit().putLong(CHECKED, now()).remove(RELEASE).apply()
          _state.value = State.UpToDate(current())
        } else failedLook(before, e.reason, e.detail, e)
      } catch (e: Exception) {
        failedLook(before, "upd_err_network", e.toString(), e)
      }
    }
  }

  /**
   * Shows a failed check only when it was asked for; otherwise an Available
   * release stays and anything else falls back to Unknown.
   */
  private fun failedLook(before: State, reason: String, detail: String?, e: Exception) {
    Log.w(TAG, "couldn't look for updates", e)
    _state.value =
      when {
        // asked stays set until seen(), so every failed check until then shows as Failed, quiet
        // ones included.
        _asked.value -> State.Failed(reason, null, detail)
        before is State.Available -> before
        else -> State.Unknown
      }
  }

  /** Downloads and verifies [r]; ends Ready or Failed. */
  fun update(r: Release): Job? {
    busy()?.let { return it }
    return next {
      try {
        val got = download(r)
        // A cancel that lands after the last byte must not end in Ready.
        currentCoroutineContext().ensureActive()
        // A file that fails verification is deleted.
        try { verify(got, r) } catch (e: Exception) { got.delete(); throw e }
        _state.value = State.Ready(r)
      } catch (e: CancellationException) {
        throw e
      } catch (e: UpdateRefused) {
        Log.w(TAG, "couldn't update", e)
        _state.value = State.Failed(e.reason, r, e.detail)
      } catch (e: Exception) {
        Log.w(TAG, "couldn't update", e)
        _state.value = State.Failed("upd_err_network", r, e.toString())
      }
    }
  }

  /**
   * Stops the running job. A download goes back to Available; its .part is
   * kept, so the next update() resumes from it with a Range request.
   */
  fun cancel() {
    job?.cancel()
    // Only a download is rolled back. Any other state is left as it is.
    val downloading = _state.value as? State.Downloading ?: return
    _state.value = State.Available(downloading.release)
  }

  /**
   * Installs [r]: downloads it first when the file is incomplete, and asks
   * for Allow when installing from this source isn't permitted.
   */
  fun restart(r: Release): Job? {
    // Both checks come before busy(), so an incomplete file is handed to update and a missing
    // permission shows Allow without queueing work.
    if (!complete(r)) return update(r)
    if (!device.canInstall()) {
      _state.value = State.Allow(r)
      return null
    }
    busy()?.let { return it }
    return next {
      val got = file(r)
      try {
        _state.value = State.Installing(r)
        // Verified again right before the handoff.
        verify(got, r)
        // Saved synchronously before the handoff, so [restarted] can tell the
        // next start came from this install.
        prefs.edit().putLong(RESTARTING, r.versionCode).commit()
        device.install(got)
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        Log.w(TAG, "couldn't install", e)
        // A file that failed to install is deleted.
        got.delete()
        prefs.edit().remove(RESTARTING).apply()
        _state.value =
          if (e is UpdateRefused) State.Failed(e.reason, r, e.detail)
          else State.Failed("upd_err_install", r, e.message)
      }
    }
  }

  /** The installer's answer for the release being installed. */
  fun installAnswer(answer: InstallAnswer, why: String? = null) {
    // Taken from Installing, or Ready. Otherwise it is null, and ABORTED then gives Unknown and
    // FAILED gives Failed with no release.
    val r = (_state.value as? State.Installing)?.release
      ?: (_state.value as? State.Ready)?.release
    when (answer) {
      // These leave the state as it is. Installing stays until ABORTED, FAILED or a new state
      // replaces it.
      InstallAnswer.ASK, InstallAnswer.DONE -> {}
      InstallAnswer.ABORTED -> {
        prefs.edit().remove(RESTARTING).apply()
        _state.value = if (r != null) State.Ready(r, "upd_not_installed") else State.Unknown
      }
      InstallAnswer.FAILED -> {
        prefs.edit().remove(RESTARTING).apply()
        _state.value = State.Failed("upd_err_install", r, why ?: "Android")
      }
    }
  }

  /**
   * Whether this start follows an install handed off by [restart]. Consumes
   * the marker.
   */
  fun restarted(): Boolean {
    if (!prefs.contains(RESTARTING)) return false
    // The marker is consumed, so only the first start after the handoff reports true.
    prefs.edit().remove(RESTARTING).apply()
    return true
  }

  // ── machinery ────────────────────────────────────────────────────────────

  /** Fetches and reads the manifest. */
  private fun latest(): Release {
    val home = UpdateManifest.https(manifestUrl)
    val conn = net.get(
      manifestUrl,
      home,
      mapOf("Accept" to "application/json", "Cache-Control" to "no-cache")
    )
    try {
      // No manifest published: nothing newer.
      if (conn.responseCode == 404) throw UpdateRefused("upd_err_not_newer")
      if (conn.responseCode != 200) throw UpdateRefused("upd_err_server", conn.responseCode.toString())
      // Read at most MANIFEST_MAX bytes.
      val bytes = conn.inputStream.use { input ->
        val out = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        while (true) {
          val n = input.read(buf)
          if (n < 0) break
          out.write(buf, 0, n)
          // Checked after each write, so up to MANIFEST_MAX plus 8191 bytes may be buffered before
          // refusing.
          if (out.size() > MANIFEST_MAX) throw UpdateRefused("upd_err_manifest")
        }
        out.toByteArray()
      }
      // Decoded with the platform default charset, which is UTF-8 on Android.
      return UpdateManifest.read(String(bytes), manifestUrl, device.installed().versionCode)
    } finally {
      conn.disconnect()
    }
  }

  /**
   * Delivers the file for [r]. Bytes go to a .part file, resumed with a Range
   * request after a failure, for up to five attempts; a complete .part is
   * renamed to [file].
   */
  private suspend fun download(r: Release): File {
    dir.mkdirs()
    val target = file(r)
    // A missing file has length 0, so it only matches a release of that size. A file of the wrong
    // size is deleted below.
    if (target.length() == r.size) return target // already downloaded
    target.delete()
    val part = File(dir, target.name + ".part")
    // Longer than the release can be: start over.
    if (part.length() > r.size) part.delete()
    val home = UpdateManifest.https(manifestUrl)
    var attempt = 0
    while (true) {
      val from = part.length()
      _state.value = State.Downloading(r, from.toFloat() / r.size)
      val tried = runCatching { fetch(r, part, from, home) }
      // Cancellation and refusals end the download at once. Any other failure, or a success that
      // left the .part short, is retried.
      if (tried.isFailure && (tried.exceptionOrNull() is CancellationException
          || tried.exceptionOrNull() is UpdateRefused)
      ) {
        // A refused download leaves no bytes behind.
        if (tried.exceptionOrNull() is UpdateRefused) part.delete()
        throw tried.exceptionOrNull()!!
      }
      if (tried.isSuccess && part.length() == r.size) {
        if (!part.renameTo(target)) throw UpdateRefused("upd_err_stopped")
        return target
      }
      // More bytes than the release has can't be right.
      if (part.length() > r.size) part.delete()
      // Five attempts in all. With the default retryDelay of 2000 the waits are 2, 4, 6 and 8
      // seconds. A short but successful final attempt ends as upd_err_stopped.
      if (++attempt >= 5) throw tried.exceptionOrNull() ?: UpdateRefused("upd_err_stopped")
      delay(retryDelay * attempt)
    }
  }

  /**
   * One attempt at the bytes from [from] on. A 416 keeps the .part only if
   * it is already complete; the caller's size check decides. A 200 answer to
   * a range request starts the file over from zero.
   */
  private suspend fun fetch(r: Release, part: File, from: Long, home: URL) {
    val conn = net.get(
      r.apk,
      home,
      if (from > 0) mapOf("Range" to "bytes=$from-") else emptyMap()
    )
    try {
      val code = conn.responseCode
      // A 416 means the range starts at or past the end. A complete .part survives for the caller
      // to rename; anything else starts over on the next attempt.
      if (code == 416) {
        if (part.length() != r.size) part.delete()
        return
      }
      if (code != 200 && code != 206) {
        throw UpdateRefused("upd_err_server", code.toString())
      }
      // Appends only to a 206 for a range request. A 200 truncates the .part and counts from zero.
      // Asking from byte 1000 and getting 200 rewrites the whole file.
      val append = code == 206 && from > 0
      FileOutputStream(part, append).use { out ->
        conn.inputStream.use { input ->
          val buf = ByteArray(256 * 1024)
          // Counts the file's total length, not the bytes of this answer, so the size check and
          // progress cover earlier attempts too.
          var got = if (append) from else 0L
          var reported = got
          while (true) {
            currentCoroutineContext().ensureActive() // cancel promptly
            val n = input.read(buf)
            if (n < 0) break
            out.write(buf, 0, n)
            got += n
            // The UpdateRefused makes download delete the .part instead of retrying.
            if (got > r.size) throw UpdateRefused("upd_err_sha") // more than the release's size
            // Progress goes out about every 256 KiB, roughly 40 updates for a 10 MiB release.
            if (got - reported > 256 * 1024) {
              reported = got
              // Written only while a download is still shown, so a cancel's Available stays.
              val shown = _state.value
              if (shown is State.Downloading) _state.compareAndSet(shown, State.Downloading(r, got.toFloat() / r.size))
            }
          }
        }
      }
    } finally {
      conn.disconnect()
    }
  }

  /** Checks size, SHA-256, package, version and signer before installing. */
  private fun verify(got: File, r: Release) {
    // Size is checked first, so a file of the wrong length is never hashed. sha256 gives lowercase
    // hex, so the manifest's case doesn't matter.
    if (got.length() != r.size || !sha256(got).equals(r.sha256, ignoreCase = true))
      throw UpdateRefused("upd_err_sha")
    val facts = device.inspect(got) ?: throw UpdateRefused("upd_err_not_app")
    val local = device.installed()
    if (facts.packageName != local.packageName) throw UpdateRefused("upd_err_other_app")
    // Installing the same or an older versionCode is refused, even with a matching hash.
    if (facts.versionCode <= local.versionCode) throw UpdateRefused("upd_err_not_newer")
    // One of the installed signers must be in the new APK's signing lineage;
    // an empty set on either side is refused.
    if (local.signers.isEmpty() || facts.lineage.isEmpty() || !local.signers.any(facts.lineage::contains))
      throw UpdateRefused("upd_err_signer")
  }

  /**
   * Size only, with no hash. verify runs before any install.
   */
  private fun complete(r: Release) = file(r).let { it.isFile && it.length() == r.size }

  /**
   * A cancelled job that is still unwinding doesn't count as busy; new work is queued behind it by
   * next instead of being refused.
   */
  private fun busy(): Job? = job?.takeIf { it.isActive && !it.isCancelled }

  private fun next(work: suspend () -> Unit): Job {
    val before = job
    return scope.launch {
      // Waits for the previous job even if it was cancelled, so a cancelled download still writing
      // its .part finishes before the next job opens the same file.
      before?.join() // never two workers on one file
      work()
    }.also { job = it }
  }

  /**
   * Deletes files for versions at or below the installed one, and files
   * whose names carry no version.
   */
  private fun clean() {
    val local = device.installed().versionCode
    // A missing dir gives null and nothing is deleted. For "RadiancePos-12.apk.part", removing
    // ".part" and then ".apk" leaves 12.
    dir.listFiles()?.forEach { f ->
      val versionCode = f.name
        .removePrefix("RadiancePos-")
        .removeSuffix(".part")
        .removeSuffix(".apk")
        .toLongOrNull()
      // Any other file in dir has no version and is deleted.
      if (versionCode == null || versionCode <= local) f.delete()
    }
  }

  // ── remembered release ───────────────────────────────────────────────────

  /** The release saved by the last successful check. */
  private fun remembered(): Release? {
    return UpdateManifest.remembered(prefs.getString(RELEASE, null))
  }

  enum class InstallAnswer {
    ASK,
    DONE,
    ABORTED,
    FAILED
  }

  companion object {
    private const val TAG = "PosUpdates"
    const val EVERY_MS = 6 * 60 * 60 * 1000L // 6 hours between automatic checks
    private const val LATER = "later"
    const val LATER_MS = 24 * 60 * 60 * 1000L // "later" means 24 hours from now
    private const val RELEASE = "release"
    private const val RESTARTING = "restarting"
    private const val SKIPPED = "skipped"
    // Upper bound on the manifest's size.
    private const val MANIFEST_MAX = 64 * 1024
    private const val CHECKED = "checked"

    /**
     * Whether [versionCode] should be offered: not the skipped version, and
     * not before [laterUntil].
     */
    fun asks(versionCode: Long, skipped: Long?, laterUntil: Long, now: Long): Boolean =
      versionCode != skipped && now >= laterUntil

    fun sha256(file: File): String {
      val md = MessageDigest.getInstance("SHA-256")
      file.inputStream().use { input ->
        val buf = ByteArray(1024 * 1024)
        while (true) {
          val n = input.read(buf)
          if (n < 0) break
          md.update(buf, 0, n)
        }
      }
      // 32 bytes become 64 lowercase hex characters.
      return md.digest().joinToString("") { "%02x".format(it) }
    }
  }
}
