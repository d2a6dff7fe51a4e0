/*
 * Checks that word keys assembled at run time from a prefix and a value each have English text,
 * since a search for a literal key would not find them. A key counts as missing when Words.line
 * hands it back unchanged.
 */
package com.obrevik.posv3

import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The word keys the app and the core build from a prefix and a value, or return, each have their English. */
@RunWith(RobolectricTestRunner::class)
class WordsTest {
    @Test
    fun everyBuiltKeyHasItsWords() {
        // The words are loaded from the application context before any lookup below.
        Words.load(ApplicationProvider.getApplicationContext())
        val taxTabs = listOf("taxes_tax_codes", "taxes_tax_jurisdictions", "taxes_tax_categories")
        // The lists multiply out: the three tax tabs give six saved and not_saved keys and, with
        // taxes_tax_rates, four configuration keys; the six problem names give twelve problem_ and
        // fix_ keys.
        val built = listOf(
            "link_not_https", "link_not_a_link", "link_no_shop_part", "rpos_training_dates",
            "rpos_cashups_slip_counted_by", "rpos_cashups_slip_checked_by", "rpos_cashups_close_shift",
            "customers_total", "customers_average", "customers_max", "customers_min",
        ) + listOf("pending", "approved", "rejected").map { "rpos_drafts_status_$it" } +
            taxTabs.flatMap { listOf("${it}_saved", "${it}_not_saved") } +
            (taxTabs + "taxes_tax_rates").map { "${it}_configuration" } +
            listOf("new", "scheduled", "done", "cancelled").map { "rpos_training_status_$it" } +
            listOf("morning", "afternoon", "any").map { "rpos_training_time_$it" } +
            listOf("in", "out").flatMap { listOf("rpos_timesheet_$it", "rpos_cashups_drawer_$it", "rpos_cashups_drawer_saved_$it") } +
            listOf("fund", "pickup", "other").map { "rpos_cashups_drawer_reason_$it" } +
            listOf("active", "archived", "all").map { "rpos_table_status_$it" } +
            listOf("clock", "replay", "device", "revoked", "signature", "person").map { "rpos_sync_error_$it" } +
            listOf("items", "sales", "people").map { "free_limit_${it}_reached" } +
            listOf("cashups", "customers", "giftcards", "notices", "suppliers")
                .flatMap { listOf("${it}_successful_deleted", "${it}_cannot_be_deleted") } +
            listOf("busy", "not_on_this_pc", "key_change", "vault_damaged", "not_allowed", "use_void")
                .flatMap { listOf("problem_$it", "fix_$it") }
        // The missing keys are filtered again for the message, so a failure names each one.
        assert(built.filter { Words.line(it) == it }.isEmpty()) { built.filter { Words.line(it) == it } }
    }
}
