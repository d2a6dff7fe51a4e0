/*
 * Talks to one shop server over HttpURLConnection and signs every request with the device key,
 * naming the device and, when set, the person. Each request goes send, then sendOnce, then open,
 * then signedHeaders, and send retries once when the server reports a replayed signature. pair,
 * signIn, copy, push and pull build a body, send it and hand the answer to the core readers.
 * download streams a copy into a file with resume and a hash check. deviceId and person are shared
 * mutable state read while signing, and pair writes deviceId.
 */
package com.obrevik.posv3.shop.sync

import com.obrevik.pos.core.CopyManifest
import com.obrevik.pos.core.OfficeRequest
import com.obrevik.pos.core.Paired
import com.obrevik.pos.core.PullResult
import com.obrevik.pos.core.PushResult
import com.obrevik.pos.core.Shop
import com.obrevik.pos.core.SignedInOnline
import com.obrevik.pos.core.syncPairBody
import com.obrevik.pos.core.syncReadCopy
import com.obrevik.pos.core.syncReadPair
import com.obrevik.pos.core.syncReadSignin
import com.obrevik.pos.core.syncSigninBody
import com.obrevik.pos.core.syncSigningText
import com.obrevik.posv3.shop.ShopClock
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Clamps a status into 0..999 so it fits a UShort; a -1 from HttpURLConnection becomes 0, and a
 * failed connection's 0 stays 0.
 */
fun Int.asStatus(): UShort = coerceIn(0, 999).toUShort()

class SyncClient(
    shopRoot: String,
    val key: DeviceKey,
    deviceId: Long,
    val unixNow: () -> Long = { ShopClock.unixNow() },
    private val timeoutMs: Int = TIMEOUT_MS,
) : OfficeCarrier {

    // Kept ending in "/" so urlOf resolves relative paths beneath the shop part instead of
    // replacing its last segment.
    val shopRoot: String = if (shopRoot.endsWith("/")) shopRoot else "$shopRoot/"

    @Volatile var deviceId: Long = deviceId
    @Volatile var person: String? = null

    // Holds the last signing time per request content. It is guarded by its own lock and pruned of
    // entries older than 300 seconds.
    private val signedAt = HashMap<String, Long>()

    fun urlOf(path: String): URL = URL(URL(shopRoot), path)

    // Returns the time to sign with and never reuses a second for identical content. Two identical
    // requests at second 1000 are signed 1000 and 1001, and a third at 1000 gets 1002.
    private fun signingTime(method: String, pathAndQuery: String, body: ByteArray, person: String): Long {
        var at = unixNow()
        val hash = MessageDigest.getInstance("SHA-256").digest(body)
        val hashHex = hash.joinToString("") { "%02x".format(it) }
        val nonce = "$method\n$pathAndQuery\n$hashHex\n$person"
        synchronized(signedAt) {
            signedAt.entries.removeAll { it.value < at - 300 }
            val last = signedAt[nonce]
            if (last != null && last >= at) at = last + 1
            signedAt[nonce] = at
        }
        return at
    }

    // url.file is the path plus query, which is what gets signed. A null person signs as the empty
    // string and sends no person header.
    fun signedHeaders(method: String, url: URL, body: ByteArray, person: String? = this.person): Map<String, String> {
        val at = signingTime(method, url.file, body, person ?: "")
        val text = syncSigningText(method, url.file, at, body, person ?: "")
        val signature = Base64.getEncoder().encodeToString(key.sign(text.toByteArray(Charsets.UTF_8)))
        return buildMap {
            put("X-Rpos-Device", deviceId.toString())
            put("X-Rpos-Time", at.toString())
            put("X-Rpos-Sig", signature)
            if (!person.isNullOrEmpty()) put("X-Rpos-Person", person)
        }
    }

    suspend fun send(
        method: String,
        path: String,
        body: String?,
        readTimeoutMs: Int = timeoutMs,
        person: String? = this.person,
    ): ServerAnswer {
        // A status of 0 means the office was never reached; it is not a replay, so it returns as
        // is.
        val first = sendOnce(method, path, body, readTimeoutMs, person)
        if (!isReplay(first.status, first.body)) return first
        // A replayed signature: wait for the clock to tick over, then sign and send once more.
        delay(1_100)
        return sendOnce(method, path, body, readTimeoutMs, person)
    }

    /** Sends an office request signed as its person; a GET carries no body. */
    override suspend fun carry(request: OfficeRequest): ServerAnswer =
        send(request.method, request.path, if (request.method == "GET") null else request.body,
            person = request.person)

    private suspend fun sendOnce(
        method: String,
        path: String,
        body: String?,
        readTimeoutMs: Int,
        person: String?,
    ): ServerAnswer = withContext(Dispatchers.IO) {
        // A GET sends no body but still signs the hash of an empty array.
        val bytes = body?.toByteArray(Charsets.UTF_8) ?: ByteArray(0)
        val connection = open(method, urlOf(path), bytes, person = person)
        connection.readTimeout = readTimeoutMs
        try {
            if (method != "GET") {
                connection.doOutput = true
                connection.outputStream.use { it.write(bytes) }
            }
            val status = connection.responseCode
            val answer = try {
                // Error statuses carry their text on errorStream. A failure reading either stream
                // keeps the status with an empty body.
                val stream = if (status >= 400) connection.errorStream else connection.inputStream
                stream.readAll()
            } catch (io: IOException) {
                ""
            }
            ServerAnswer(status, answer)
        } catch (io: IOException) {
            // Never reached the office.
            ServerAnswer(0, "")
        } finally {
            connection.disconnect()
        }
    }

    private fun open(
        method: String,
        url: URL,
        body: ByteArray,
        extra: Map<String, String> = emptyMap(),
        person: String? = this.person,
    ): HttpURLConnection {
        val connection = url.openConnection() as HttpURLConnection
        OfficeTrust.apply(connection)
        connection.requestMethod = method
        connection.connectTimeout = timeoutMs
        connection.readTimeout = timeoutMs
        connection.useCaches = false
        // Redirects are not followed, so a 3xx comes back as the answer's status.
        connection.instanceFollowRedirects = false
        connection.setRequestProperty("User-Agent", "RadiancePos-Android/1.0.0")
        connection.setRequestProperty("Cache-Control", "no-store")
        connection.setRequestProperty("Accept-Encoding", "identity")
        if (method != "GET") connection.setRequestProperty("Content-Type", "application/json")
        // Signing runs here, once per connection, so the retry in send gets a fresh time from
        // signingTime.
        for ((name, value) in signedHeaders(method, url, body, person)) {
            connection.setRequestProperty(name, value)
        }
        // Extra headers go on last and replace any signed header of the same name.
        for ((name, value) in extra) connection.setRequestProperty(name, value)
        return connection
    }

    suspend fun pair(code: String, deviceName: String, appVersion: String): Paired {
        val body = withContext(Dispatchers.IO) {
            syncPairBody(code, key.publicKey(), key.keyStore, deviceName, "android", appVersion)
        }
        val answer = send("POST", "sync/pair", body)
        val paired = syncReadPair(answer.status.asStatus(), answer.body)
        // Later requests sign with the id the server assigned.
        if (paired.ok) deviceId = paired.deviceId
        return paired
    }

    suspend fun signIn(username: String, password: String): SignedInOnline {
        val body = syncSigninBody(username, password)
        val answer = send("POST", "sync/signin", body)
        return syncReadSignin(answer.status.asStatus(), answer.body)
    }

    suspend fun copy(): CopyManifest {
        val answer = send("POST", "sync/copy", "{}", readTimeoutMs = COPY_TIMEOUT_MS)
        // Without an answer this throws NoAnswerException instead of handing a status of 0 to
        // syncReadCopy.
        if (!answer.answered) throw NoAnswerException("the shop's server didn't answer")
        return syncReadCopy(answer.status.asStatus(), answer.body)
    }

    /** Download the copy into a file, resuming at the byte it stopped on and
     *  restarting whole when the bytes could not be the manifest's.  */
    suspend fun download(manifest: CopyManifest, file: File, progress: ((Long, Long) -> Unit)? = null) {
        withContext(Dispatchers.IO) {
            repeat(2) {
                // Each pass plans from what is on disk: the file's length, or -1 when there is
                // none, against the manifest's size.
                val plan = DownloadPlan.of(if (file.isFile) file.length() else -1L, manifest.bytes)
                if (plan.restart) file.delete()
                if (!plan.complete) {
                    // URLEncoder form-encodes spaces as "+", which is turned into %20 for a path
                    // segment.
                    val id = URLEncoder.encode(manifest.copyId, "UTF-8").replace("+", "%20")
                    val url = urlOf("sync/copy/$id")
                    val extra = plan.range?.let { mapOf("Range" to it) } ?: emptyMap()
                    val connection = try {
                        open("GET", url, ByteArray(0), extra)
                    } catch (offline: IOException) {
                        throw NoAnswerException("the shop's server didn't answer", offline)
                    }
                    try {
                        // A connection that cannot be read is offline, not a refused copy.
                        val status = try { connection.responseCode } catch (offline: IOException) {
                            throw NoAnswerException("the shop's server didn't answer", offline)
                        }
                        if (status != 200 && status != 206) {
                            val answer = (connection.errorStream ?: connection.inputStream).readAll()
                            // Only the first pass may wait out a replay. return@repeat skips the
                            // hash check and starts the second pass, and a replay there throws.
                            if (isReplay(status, answer) && it == 0) {
                                // A replayed signature: wait for the clock to tick over and ask once more.
                                delay(1_100)
                                return@repeat
                            }
                            throw IOException("the copy: $status $answer")
                        }
                        // FileOutputStream appends when resume is true and truncates the file
                        // otherwise.
                        val resume = plan.appendOn(status)
                        // When the answer resumes, counting starts at the bytes already in the file.
                        var got = if (resume) plan.from else 0L
                        try {
                            connection.inputStream.use { input ->
                                FileOutputStream(file, resume).use { output ->
                                    val buffer = ByteArray(65_536)
                                    while (true) {
                                        // Cancellation is checked between 64 KiB reads, leaving
                                        // the bytes written so far on disk.
                                        coroutineContext.ensureActive()
                                        val read = input.read(buffer)
                                        if (read < 0) break
                                        output.write(buffer, 0, read)
                                        got += read
                                        progress?.invoke(got, manifest.bytes)
                                    }
                                }
                            }
                        } catch (cut: IOException) {
                            // A cut connection counts as offline; the file keeps what arrived.
                            throw NoAnswerException(
                                "the download was cut off at $got of ${manifest.bytes} bytes", cut)
                        }
                        // A connection cut off mid-stream reads as end-of-file, so the
                        // bytes are measured against the manifest before anything is
                        // believed to be there.
                        if (got < manifest.bytes) throw NoAnswerException(
                            "the download was cut off at $got of ${manifest.bytes} bytes")
                    } finally {
                        connection.disconnect()
                    }
                }
                // A match returns. A mismatch deletes the file so the second pass starts from
                // nothing, and two mismatches end in the IOException below.
                if (sha256Of(file).equals(manifest.sha256, ignoreCase = true)) return@withContext
                file.delete()
            }
            throw IOException("the copy came twice with another sha256 than its manifest's")
        }
    }

    /** Pushes one batch of the shop's changes; null when the shop has no batch. */
    suspend fun push(shop: Shop): PushResult? {
        // Building the batch and handling the answer run on the IO dispatcher. An empty batch
        // returns null without contacting the server.
        val batch = withContext(Dispatchers.IO) { shop.syncPushBatch(BATCH) }.takeIf { it.count > 0u } ?: return null
        val answer = send("POST", "sync/push", batch.body)
        // An unanswered push comes back as a failed result with the reason "offline" and nothing
        // counted.
        if (!answer.answered) return PushResult(false, 0, 0, 0u, "offline", "", null)
        return withContext(Dispatchers.IO) { shop.syncPushAnswer(answer.status.asStatus(), answer.body, unixNow()) }
    }

    suspend fun pull(shop: Shop): PullResult {
        // The shop builds the whole query path, which is sent as a GET with no body.
        val query = withContext(Dispatchers.IO) { shop.syncPullQuery(PAGE) }
        val answer = send("GET", query, null)
        if (!answer.answered) {
            return PullResult(false, 0u, 0u, 0, false, emptyList(), 0u, "offline", "")
        }
        return withContext(Dispatchers.IO) { shop.syncPullAnswer(answer.status.asStatus(), answer.body, unixNow()) }
    }

    companion object {
        const val TIMEOUT_MS = 30_000

        /** The read timeout a copy request gets. */
        const val COPY_TIMEOUT_MS = 300_000

        /**
         * Passed to syncPushBatch as the batch limit.
         */
        val BATCH: UInt = 200u

        /**
         * Passed to syncPullQuery as the page size.
         */
        val PAGE: UInt = 500u

        /** A 401 whose body names a replayed signature. */
        fun isReplay(status: Int, body: String): Boolean {
            if (status != 401) return false
            return body.contains("\"replay\"")
        }

        /**
         * A null stream, as errorStream can be, reads as an empty string; the stream is closed
         * after reading.
         */
        fun InputStream?.readAll(): String =
            this?.use { String(it.readBytes(), Charsets.UTF_8) } ?: ""

        /** Hashes the file in 64 KiB chunks. */
        fun sha256Of(file: File): String {
            val digest = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buffer = ByteArray(65_536)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            // Lowercase hex, which download compares case-insensitively against the manifest's
            // sha256.
            return digest.digest().joinToString("") { "%02x".format(it) }
        }
    }
}
