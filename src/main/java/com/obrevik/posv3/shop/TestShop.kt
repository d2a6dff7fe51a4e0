package com.obrevik.posv3.shop

import com.obrevik.pos.core.Device
import com.obrevik.pos.core.deviceIsSetUp
import java.io.File

/**
 * The dev stand-in for a real shop file: a test shop with known members who all share one
 * password.
 *
 * It is built once for a folder and kept across launches. A shop seeded for an older [SEED] is
 * moved aside, not deleted, and built again.
 */
object TestShop {
    /**
     * Must match the id of a member in [people] for that member to get a login.
     */
    const val CASHIER = 1L
    const val SUPPORT = 113L

    /** The version of the test shop's seed. A shop seeded for a lower number is rebuilt. */
    const val SEED = 6

    /** Every member's password. [CASHIER] creates the shop with it, and every other member is
     *  let in with it too. */
    const val PASSWORD = "test1234"

    /** The members of the test shop, with their names and logins, ordered by id. */
    val people: List<PersonName> = listOf(
        PersonName(id = 1, name = "Test Cashier", username = "cashier"),
        PersonName(id = 2, name = "Second Cashier", username = "second"),
        PersonName(id = 3, name = "Test Manager", username = "manager"),
        PersonName(id = 102, name = "Test Helper", username = "helper"),
        PersonName(id = 104, name = "Test Owner", username = "owner"),
        PersonName(id = 105, name = "Test Clerk", username = "clerk"),
        PersonName(id = 112, name = "Test Purchaser", username = "purchaser"),
        PersonName(id = 113, name = "Acme Support", username = "super"),
    )

    /**
     * The shop database path in [dir]. The cleanup in [ensure] derives the `-wal`, `-shm` and
     * `.vault` names from it.
     */
    fun fileIn(dir: File): String = File(dir, "shop.sqlite").absolutePath

    /** The file holding the seed version this shop was built for; a missing one counts as 1. */
    private fun seedOf(dir: File): File = File(dir, "seed")

    /** Make sure the test shop exists, and is the current seed's version, and return its path. */
    fun ensure(dir: File, password: String = PASSWORD): String {
        val path = fileIn(dir)
        // A shop seeded for an older version is moved out of the way and built again.
        if (deviceIsSetUp(path)) {
            // A missing, unreadable or non-numeric seed file counts as 1, so such a shop is always
            // rebuilt while SEED is above 1. With SEED 6, a shop recorded as 5 is put aside; one
            // recorded as 6 or higher is kept.
            if ((seedOf(dir).takeIf { it.isFile }?.readText()?.trim()?.toIntOrNull() ?: 1) >= SEED) return path
            // This moves the whole folder away, so [dir] no longer exists after it.
            putAside(dir)
        }
        // If building fails, delete every file it may have written before the failure goes on,
        // so a half-built shop is not taken for a set-up one at the next launch.
        var completed = false
        // Recreates the folder after [putAside] moved it, or on a first run.
        dir.mkdirs()
        try {
            val now = ShopClock.unixNow()
            // The same `now` is used for create, unlock and every allowOffline.
            Device.create(path, CASHIER, password, now)
                .use { device ->
                    device.unlock(CASHIER, password, now)
                        .use { opened ->
                            opened.loadTestShop()
                            // Record this device in the shop.
                            opened.setDevice(Session.thisDevice())
                            // The test shop's BIR machine, for the X and Z readings.
                            opened.loadTestMachine()
                            // Its VAT-exempt list, which the items page matches the catalogue against.
                            opened.loadTestVatExempt()
                            // The cashier created the shop; let every other member in with the same password.
                            for (person in people) if (person.id != CASHIER) {
                                opened.allowOffline(person.id, password, now)
                            }
                        }
                }
            for (person in people) {
                PeopleList.remember(path, person.id, person.name, person.username)
            }
            // Written last, so the seed is recorded only once everything above has succeeded.
            seedOf(dir).writeText(SEED.toString())
            completed = true
        } finally {
            if (!completed) {
                // The database, its SQLite WAL and shared-memory files, the vault and the people
                // list. The failure is not caught, so it still reaches the caller after this.
                for (store in listOf(path, "$path-wal", "$path-shm", "$path.vault", PeopleList.pathFor(path).path)) {
                    File(store).delete()
                }
            }
        }
        return path
    }

    /** Moves the older shop, with everything in its folder, into a timestamped folder beside it. */
    private fun putAside(dir: File) {
        // For example, folder `shop` goes to `shop-old/<milliseconds>` beside it, so each rebuild
        // keeps a separate copy.
        val away = File(File(dir.absoluteFile.parentFile, "${dir.name}-old"), System.currentTimeMillis().toString())
        away.parentFile?.mkdirs()
        // renameTo reports failure by returning false. This turns it into an exception, so a new
        // shop is never built over the old one.
        check(dir.renameTo(away)) { "the older test shop could not be moved to $away" }
    }
}
