/*
 * Wraps a settings session so that its calls run one at a time on the IO dispatcher, and hands out
 * one such wrapper per Session. Callers get an instance only through forSession, which returns the
 * cached wrapper or opens the shop's settings, registers them with the session and caches the new
 * wrapper. Each public method forwards to the session method of the same name through run.
 */
package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.SettingsDevice
import com.obrevik.pos.core.SettingsFeesForm
import com.obrevik.pos.core.SettingsFeesSaved
import com.obrevik.pos.core.SettingsField
import com.obrevik.pos.core.SettingsMachineForm
import com.obrevik.pos.core.SettingsMachineSaved
import com.obrevik.pos.core.SettingsPage
import com.obrevik.pos.core.SettingsRowPost
import com.obrevik.pos.core.SettingsSaved
import com.obrevik.pos.core.SettingsScreen
import com.obrevik.pos.core.SettingsSession
import com.obrevik.pos.core.SettingsSpotForm
import com.obrevik.pos.core.SettingsSpotSaved
import com.obrevik.posv3.shop.Session
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Serialises every call into one Settings session for the signed-in shop.
 */
class SettingsService private constructor(private val settings: SettingsSession) {

    private val queue = Mutex()

    /**
     * The lock is taken before switching to IO and held until the work returns, so a second caller
     * waits for the first call to finish, not just to start. If work throws, withLock still
     * releases the lock and the exception reaches the caller.
     */
    private suspend fun <T> run(work: (SettingsSession) -> T): T = queue.withLock {
        withContext(Dispatchers.IO) { work(settings) }
    }

    /**
     * Every method below passes its arguments through unchanged, including the now strings and
     * null ids.
     */
    suspend fun screen(): SettingsScreen = run { it.screen() }
    suspend fun tab(tab: String, now: String, device: SettingsDevice): SettingsPage =
        run { it.tab(tab, now, device) }
    suspend fun save(tab: String, fields: List<SettingsField>, now: String): SettingsSaved =
        run { it.save(tab, fields, now) }
    suspend fun saveRows(tab: String, enabled: Boolean, rows: List<SettingsRowPost>, now: String): SettingsSaved =
        run { it.saveRows(tab, enabled, rows, now) }
    suspend fun archiveLocation(locationId: Long, now: String): SettingsSaved =
        run { it.archiveLocation(locationId, now) }
    suspend fun restoreLocation(locationId: Long, now: String): SettingsSaved =
        run { it.restoreLocation(locationId, now) }
    suspend fun setSwitch(tab: String, on: Boolean, now: String): SettingsSaved =
        run { it.setSwitch(tab, on, now) }
    suspend fun archiveWallet(walletId: Long, archived: Boolean, now: String): SettingsSaved =
        run { it.archiveWallet(walletId, archived, now) }
    suspend fun machineForm(machineId: Long?): SettingsMachineForm =
        run { it.machineForm(machineId) }
    suspend fun saveMachine(machineId: Long?, fields: List<SettingsField>, now: String): SettingsMachineSaved =
        run { it.saveMachine(machineId, fields, now) }
    suspend fun removeMachine(machineId: Long, now: String): SettingsSaved =
        run { it.removeMachine(machineId, now) }
    suspend fun spotForm(locationId: Long): SettingsSpotForm =
        run { it.spotForm(locationId) }
    suspend fun saveSpot(locationId: Long, lat: String, lng: String, radius: String, now: String): SettingsSpotSaved =
        run { it.saveSpot(locationId, lat, lng, radius, now) }
    suspend fun walletFees(walletId: Long): SettingsFeesForm =
        run { it.walletFees(walletId) }
    suspend fun saveWalletFees(walletId: Long, fields: List<SettingsField>, now: String): SettingsFeesSaved =
        run { it.saveWalletFees(walletId, fields, now) }

    companion object {
        // One Settings session per signed-in shop, keyed weakly by the Session it was opened under.
        private val opened = WeakHashMap<Session, SettingsService>()
        /**
         * This lock is held for the whole lookup and open, so two concurrent first calls for one
         * session open settings only once. Calls for different sessions also wait on each other
         * here.
         */
        private val opening = Mutex()

        /** The settings of the shop the session is signed in to, opening them on first use. */
        suspend fun forSession(session: Session): SettingsService = opening.withLock {
            // The map is also locked on its own monitor because WeakHashMap is not thread-safe; a
            // hit returns from the withLock block with the cached service.
            synchronized(opened) { opened[session] }?.let { return@withLock it }
            val opened = withContext(Dispatchers.IO) {
                // Registered with the session, which holds on to the opened handle.
                session.keep(session.shop.openSettings())
            }
            val service = SettingsService(opened)
            // The service is cached only after opening succeeded, so if openSettings or keep
            // throws, nothing is stored and the next call tries again.
            synchronized(SettingsService.opened) { SettingsService.opened[session] = service }
            service
        }
    }
}
