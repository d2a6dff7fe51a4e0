/*
 * Tests the item kits page. A UI test opens the kit list as the manager. ItemKitsModelTest drives
 * ItemKitsModel over the manager's session to build, reorder and save a kit, to check its
 * validation messages, and to search and delete.
 */
package com.obrevik.posv3.itemkits

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.itemkits.ItemKitsModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The item kits page from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ItemKitsTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    @Test
    fun theManagerOpensTheKitList() {
        t.signIn("Test Manager")
        t.open("item_kits")
        t.waitFor("Breakfast Pack")
    }
}

/** Kits added, edited and deleted through the page's model over the test shop. */
@RunWith(RobolectricTestRunner::class)
class ItemKitsModelTest {
    /**
     * Each test gets a fresh model; `open` runs blocking so the list is loaded before the first
     * call.
     */
    private fun model() = ItemKitsModel(TestApp.session(TestApp.MANAGER), PageWork()).also { runBlocking { it.open() } }

    @Test
    fun aNewKitTakesSuggestedItemsInTheOrderGivenAndIsSaved() = runBlocking {
        val m = model()
        m.edit(null)
        val e = m.editor!!
        e.name = "Snack Pack"
        e.added(m.suggestItems("Water").first())
        e.added(m.suggestItems("Bread").first())
        e.added(m.suggestItems("Sardines").first())
        // `move(1, 0)` puts the second line first and `remove` drops the last, so three added
        // items become a kit of two in the order checked below.
        e.move(1, 0)
        e.remove(e.lines.last())
        m.save(e)
        assert(!m.panelOpen)
        assert(m.list!!.rows.any { it.name == "Snack Pack" })
        // `highlight` holds the id of the kit just saved, so reopening it reads back the stored
        // lines.
        m.edit(m.highlight)
        assertEquals(listOf("White Bread Loaf", "Bottled Water 500ml"), m.editor!!.lines.map { it.name })
    }

    @Test
    fun aKitWithoutANameOrWithAZeroQuantityIsRefused() = runBlocking {
        val m = model()
        // Kit 1 gets a blank name, a discount over 100 and a zero quantity, so all three checks
        // fail in one save.
        m.edit(1)
        val e = m.editor!!
        e.name = " "
        e.discount = "101"
        e.lines.first().quantity = "0"
        m.save(e)
        // A refused save leaves the panel open, with errors on the editor's fields and on the line
        // itself.
        assert(m.panelOpen)
        assertEquals(ModuleWords.l("item_kits_name_required"), e.error("name"))
        assertEquals(ModuleWords.l("item_kits_discount_invalid"), e.error("kit_discount"))
        assertEquals(ModuleWords.l("item_kits_quantity_invalid"), e.lines.first().quantityError)
    }

    @Test
    fun tickedKitsAreDeletedAndSearchFindsByName() = runBlocking {
        val m = model()
        m.search("Breakfast")
        assertEquals(1, m.list!!.rows.size)
        // With the search still applied, deleting the one kit found leaves a total of zero.
        m.delete(listOf(1L))
        assertEquals(0L, m.list!!.total)
    }
}
