/*
 * Tests the items page. ItemsTest signs in through MainActivity to see the catalogue and to follow
 * a VAT-exemption prompt from its go step to its make step. ItemsModelTest calls ItemsModel
 * directly over the manager's session. Each test casts `panel` to the ItemsPanel kind it expects
 * (Edit, Stock, History, Bulk, VatBulk) to reach that panel's editor, then calls the matching
 * save. The model then reloads the list, which is read back through `names()` or its rows.
 */
package com.obrevik.posv3.items

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.items.ItemsModel
import com.obrevik.posv3.ui.items.ItemsPanel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The items page from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ItemsTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    @Test
    fun theManagerOpensTheCatalogue() {
        t.signIn("Test Manager")
        t.open("items")
        t.waitFor("Instant Coffee 3-in-1")
        assert(t.shown("Bottled Water 500ml"))
    }

    @Test
    fun theAskStepOfAVatExemptionOffersToMakeItVatExempt() {
        t.signIn("Test Manager")
        t.open("items")
        t.waitForList()
        // The row is scrolled into view before the click, as it may sit below the first screen.
        app.onNodeWithTag("ListRows").performScrollToNode(hasText("White Bread Loaf"))
        t.click("White Bread Loaf")
        t.waitForTag("VatGo")
        app.onNodeWithTag("VatGo").performScrollTo().performClick()
        t.waitForTag("VatMake")
        app.onNodeWithTag("VatMake").assertTextEquals(ModuleWords.l("rpos_vat_exempt_go"))
    }
}

/** The catalogue's list, editor, stock and bulk panels through the page's model over the test shop. */
@RunWith(RobolectricTestRunner::class)
class ItemsModelTest {
    private fun model() = ItemsModel(TestApp.session(TestApp.MANAGER), PageWork()).also { runBlocking { it.open() } }

    /**
     * The names of the current page's rows, in their shown order.
     */
    private fun ItemsModel.names() = list!!.rows.map { it.name }

    @Test
    fun theListSearchesSortsFiltersPagesAndClears() = runBlocking {
        val m = model()
        m.search("coffee")
        assertEquals(listOf("Instant Coffee 3-in-1"), m.names())
        m.clear()
        m.sort("name")
        assertEquals("Bottled Water 500ml", m.names().first())
        // A second sort on name flips the direction, so the first row moves from one end of the
        // name order to the other.
        m.sort("name")
        assertEquals("White Bread Loaf", m.names().first())
        m.chooseFilters(setOf("low_inventory"))
        // The low_inventory filter leaves a single item.
        assertEquals(listOf("White Bread Loaf"), m.names())
        m.clear()
        // At three rows a page, `page(3)` gives a full page while `list.page` reports 2, so the
        // page asked for and the page reported are counted differently.
        m.pageSize(3)
        m.page(3)
        assertEquals(3, m.names().size)
        assertEquals(2L, m.list!!.page)
        m.chooseStatus("archived")
        // Nothing is archived yet, so the archived status shows a total of zero.
        assertEquals(0L, m.list!!.total)
    }

    @Test
    fun anItemIsAddedWithSaveAndNewThenEditedAndABlankOneIsRefused() = runBlocking {
        val m = model()
        m.edit(null)
        val e = (m.panel as ItemsPanel.Edit).editor
        e.number = "4800000000017"
        e.name = "Banana Chips"
        e.category = "Snacks"
        e.cost = "20"
        e.price = "35.50"
        // `andNew = true` saves, then clears the same editor for another item and keeps the panel
        // open. `highlight` then holds the saved item's id.
        m.saveItem(e, andNew = true)
        val id = m.highlight!!
        assert(m.panelOpen && e.name.isEmpty() && e.form.itemId == null)
        // Saving the now blank editor is refused, with errors on name and category.
        m.saveItem(e, andNew = false)
        assertEquals(ModuleWords.l("items_name_required"), e.error("name"))
        assertEquals(ModuleWords.l("items_category_required"), e.error("category"))
        m.edit(id)
        val again = (m.panel as ItemsPanel.Edit).editor
        assertEquals("Banana Chips", again.name)
        again.price = "40"
        m.saveItem(again, andNew = false)
        assert(!m.panelOpen)
        // The edited price reads back formatted with the peso sign and two decimals.
        assertEquals("₱40.00", m.list!!.rows.first { it.itemId == id }.priceText)
    }

    @Test
    fun tickedItemsAreArchivedAndRestored() = runBlocking {
        val m = model()
        // `delete` archives items rather than removing them: they show again under the archived
        // status, and `restore` brings them back one by one.
        m.delete(listOf(1L, 2L))
        assert("Instant Coffee 3-in-1" !in m.names())
        m.chooseStatus("archived")
        assertEquals(listOf("Bottled Water 500ml", "Instant Coffee 3-in-1"), m.names())
        m.restore(listOf(1L))
        assertEquals(listOf("Bottled Water 500ml"), m.names())
    }

    @Test
    fun stockIsCountedWithAPreviewAndItsHistoryPagesAndAnUnknownItemIsNamed() = runBlocking {
        val m = model()
        // `updateStock` opens the Stock panel for item 3. `stockAfter` previews the count that the
        // typed change would give at the editor's branch: 20 after +5.
        m.updateStock(3L)
        val e = (m.panel as ItemsPanel.Stock).editor
        e.change = "+5"
        assertEquals("20", m.service!!.stockAfter(3L, e.branch!!, e.change))
        e.reason = "received"
        e.note = "Morning delivery"
        m.saveStock(e)
        assert(!m.panelOpen)
        assertEquals("20", m.list!!.rows.first { it.itemId == 3L }.quantityText)
        m.history(3L)
        // After the save the history card holds two moves, and `historyPage` loads the requested
        // page into that same card.
        val h = (m.panel as ItemsPanel.History).card
        assertEquals(2L, h.card.total)
        m.historyPage(h, 1L, 0L)
        assertEquals(5000L, h.card.days.first().moves.first().change)
        // An id the shop does not have sets the page's problem to the cannot-find message.
        m.updateStock(999L)
        assertEquals(ModuleWords.l("items_cannot_find_item"), m.work.problem?.title)
    }

    @Test
    fun tickedItemsAreBulkEdited() = runBlocking {
        val m = model()
        m.bulk(listOf(1L, 2L))
        val e = (m.panel as ItemsPanel.Bulk).editor
        e.category = "Beverages"
        e.reorder = "5"
        m.saveBulk(e)
        assert(!m.panelOpen)
        // Both ticked items end with the category typed into the bulk editor.
        assertEquals(listOf("Beverages", "Beverages"), m.list!!.rows.filter { it.itemId <= 2L }.map { it.category })
    }

    /** The manager's model over the test shop, which has its own VAT-exempt list. */
    private fun vatModel() = ItemsModel(TestApp.session(TestApp.MANAGER), PageWork()).also { runBlocking { it.open() } }

    @Test
    fun aListedItemIsMadeVatExemptAtALowerPriceAndAnotherDismissedAndRestored() = runBlocking {
        val m = vatModel()
        // `screen.vatExempt` turns on the VAT-exempt flow, and the list flags item 3 as a
        // suggestion.
        assert(m.screen!!.vatExempt && m.list!!.rows.first { it.itemId == 3L }.vatSuggest)
        m.edit(3L)
        val e = (m.panel as ItemsPanel.Edit).editor
        assertEquals("suggest", e.vat!!.mode)
        // The editor's vat mode steps from suggest to ask (`vatAsk`) to exempted (`vatMake`). The
        // "lower" choice sets the lower price that the list then shows.
        m.vatAsk(e)
        assertEquals("ask", e.vat!!.mode)
        e.vatChoice = "lower"
        m.vatMake(e)
        assertEquals("exempted", e.vat!!.mode)
        assertEquals("₱53.57", m.list!!.rows.first { it.itemId == 3L }.priceText)
        m.edit(5L)
        val other = (m.panel as ItemsPanel.Edit).editor
        // `vatDismiss` sets dismissed, and `again = true` turns it back to suggest.
        m.vatDismiss(other)
        assertEquals("dismissed", other.vat!!.mode)
        m.vatDismiss(other, again = true)
        assertEquals("suggest", other.vat!!.mode)
    }

    @Test
    fun tickedListedItemsAreMadeVatExemptInBulk() = runBlocking {
        val m = vatModel()
        m.vatBulk(listOf(1L, 3L, 5L))
        val b = (m.panel as ItemsPanel.VatBulk).editor
        // Of the ticked ids the form keeps only the suggested items, 5 then 3; item 1 is dropped.
        assertEquals(listOf(5L, 3L), b.form.rows.map { it.itemId })
        b.choice = "keep"
        m.saveVatBulk(b)
        assert(!m.panelOpen)
        // Only item 8 remains a suggestion after the save, so the keep choice still took items 3
        // and 5 off the suggestions.
        assertEquals(listOf(8L), m.list!!.rows.filter { it.vatSuggest }.map { it.itemId })
    }
}
