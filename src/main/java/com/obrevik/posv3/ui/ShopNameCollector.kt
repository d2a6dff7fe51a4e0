/*
 * Acts as the flow collector for sync rounds, running emit for each one. After any round that
 * pulled data, it re-reads the shop info on the IO dispatcher and writes the name into Compose
 * state.
 */
package com.obrevik.posv3.ui

import androidx.compose.runtime.MutableState
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.sync.SyncRound
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

// Reloads the shop name whenever a sync round pulled changes.
internal class ShopNameCollector(
    private val scope: CoroutineScope,
    private val session: Session,
    private val shopName: MutableState<String>,
) : FlowCollector<SyncRound?> {
    override suspend fun emit(value: SyncRound?) {
        // A null round is skipped without a reload.
        val round = value ?: return
        // Rounds that pulled zero or fewer items do nothing.
        round.pulled
            .takeIf { it > 0 }
            ?.let {
                // Any failure, including an IO error, becomes null and keeps the old name.
                val name = scope.runCatching { withContext(Dispatchers.IO) { session.shop.info().name } }.getOrNull()
                if (name != null) shopName.value = name
            }
    }
}
