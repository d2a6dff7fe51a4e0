package com.obrevik.posv3.ui.home

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.obrevik.pos.core.NewsPost
import com.obrevik.pos.core.homeNews
import com.obrevik.pos.core.homeNewsFallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * The home news posts, fetched from the hosts in [urls] in order and cached on disk.
 *
 * Polling is polite: a conditional get, a two-second timeout, and a ten-minute ttl on disk.
 */
internal class NewsFeed(
    private val folder: File,
    private val online: () -> Boolean = { true },
    private val ask: (url: String, ifModifiedSince: Long?) -> FeedAnswer = ::httpGet,
    private val urls: List<String> = URLS,
) {
    /** a concurrent caller waits for the first instead of fetching the same file. */
    private val lock = Mutex()

    // The lock covers the refresh and the read together. Any failure, or text that parses to no
    // posts, yields the single fallback post.
    suspend fun posts(limit: Int = 3): List<NewsPost> = lock.withLock {
        withContext(Dispatchers.IO) {
            try {
                if (online()) {
                    refresh()
                }
                // With no cache file, the empty text parses to nothing and the fallback is shown.
                val posts = if (cache.isFile) cache.readText() else ""
                homeNews(posts, limit.toUInt()).ifEmpty { listOf(homeNewsFallback()) }
            } catch (e: Exception) {
                listOf(homeNewsFallback())
            }
        }
    }

    private fun refresh() {
        // Within the ttl (10 * 60 * 1000 = 600,000 ms) no request is made at all.
        if (!cache.isFile || System.currentTimeMillis() - cache.lastModified() > TTL_MS) {
            val knownSource = source.takeIf { it.isFile }?.readText()?.trim() ?: URLS[1]
            // if-modified-since is only sent to the host that served the cached copy.
            val since = if (cache.isFile && stamp.isFile) stamp.readText().trim().toLongOrNull()?.takeIf { it > 0 } else null
            for (url in urls) {
                // Other hosts get a plain get, since the stored date belongs to a different copy.
                val ifSince = since.takeIf { url == knownSource }
                try {
                    val answer = ask(url, ifSince)
                    // A 304 counts only when a date was actually sent; it means the cached copy is
                    // still current.
                    if (answer.status == 304 && ifSince != null) {
                        break
                    }
                    /** a garbled body must not evict the copy that is still readable. */
                    if (answer.status == 200 && homeNews(answer.body, 1u).isNotEmpty()) {
                        // The folder may not exist before the first write.
                        folder.mkdirs()
                        cache.writeText(answer.body)
                        stamp.writeText("${answer.modified}")
                        source.writeText(url)
                        return
                    }
                } catch (e: Exception) {
                    // A failed or timed-out host falls through to the next one in the list.
                    continue
                }
            }
            /**
             * no new copy was stored: keep the old one and spend another ttl on it.
             */
            if (cache.isFile) {
                cache.setLastModified(System.currentTimeMillis())
            }
        }
    }

    private val cache get() = File(folder, "radiance-news.json")

    /** the cached copy's last-modified time, in seconds. */
    private val stamp get() = File(folder, "radiance-news.json.modified")

    /** the host that served the cached copy. */
    private val source get() = File(folder, "radiance-news.json.source")

    companion object {
        /**
         * tried in order.
         */
        val URLS = listOf("https://admin.news.example/api/news.json", "https://news.example/news.json")

        private const val TTL_MS = 10 * 60 * 1000L

        private const val TIMEOUT_MS = 2_000

        fun of(context: Context): NewsFeed {
            val application = context.applicationContext
            // The "feed" setting points the news at another server (stubs/updates).
            val feed = application.getSharedPreferences("news", Context.MODE_PRIVATE).getString("feed", null)
            return NewsFeed(application.cacheDir, { application.hasNetwork() }, urls = feed?.let(::listOf) ?: URLS)
        }

        /**
         * whether the active network offers internet; assumes it does when that cannot be checked.
         */
        private fun Context.hasNetwork(): Boolean = try {
            val connections = getSystemService(ConnectivityManager::class.java)
            val network = connections?.activeNetwork
            connections != null && network != null &&
                connections.getNetworkCapabilities(network)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        } catch (e: Exception) {
            true
        }

        /**
         * a plain get; [ifModifiedSince] and the answer's last-modified are whole seconds.
         */
        fun httpGet(url: String, ifModifiedSince: Long?): FeedAnswer {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                /**
                 * each host is asked directly; redirects are not followed.
                 */
                connection.instanceFollowRedirects = false
                connection.setRequestProperty("User-Agent", "ExamplePOS/news")
                // The stamp holds seconds; the connection takes milliseconds.
                ifModifiedSince?.let { connection.ifModifiedSince = it * 1000 }
                val status = connection.responseCode
                // Only a 200 body is read; any other status leaves the body empty.
                val body = if (status == 200) connection.inputStream.bufferedReader().use { it.readText() } else ""
                // A missing last-modified header gives 0 here, and a 0 stamp is never sent because
                // `since` must be positive.
                return FeedAnswer(status, body, connection.lastModified / 1000)
            } finally {
                connection.disconnect()
            }
        }
    }
}
