/*
 * Tests the gift cards page in two ways. The first test runs MainActivity with a signed-in
 * manager, who must see a card number from the shop's data. The second calls GiftcardsModel
 * directly over `t.started()`, with its editor driven through a refused save, a good save, an edit
 * and a delete. Each step reads `m.editor` or `m.list` only after the model call that refreshes
 * them.
 */
package com.obrevik.posv3.giftcards

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.giftcards.GiftcardsModel
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GiftcardsTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    @Test
    fun theManagerSeesTheShopsGiftCards() {
        t.signIn("Test Manager")
        t.open("giftcards")
        // `substring = true` lets the card number match as part of a longer shown text.
        t.waitFor("1000000002", substring = true)
    }

    @Test
    fun aTakenNumberIsRefusedThenACardForACustomerIsSavedEditedAndDeleted() = runBlocking {
        val m = GiftcardsModel(t.started(), PageWork())
        m.open()
        m.edit(null)
        // `edit(null)` opens an empty editor for a new card, so `editor` is only read after it.
        val e = m.editor!!
        e.number = "1000000001"
        e.value = "300"
        e.customerTyped("cruz")
        e.customerPicked(m.suggestCustomers("cruz").single())
        m.save(e)
        // The first number is already taken, so `save` keeps the panel open and puts the error on
        // the `giftcard_number` field instead of saving.
        assert(m.panelOpen && e.error("giftcard_number") != null)
        e.number = "2000000001"
        m.save(e)
        // After a good save the list is reloaded, so the new card is found by its number and its
        // id is then reused for the edit and the delete.
        val card = m.list!!.rows.first { it.giftcardNumber == "2000000001" }
        assert(!m.panelOpen && card.lastName == "Cruz")
        m.edit(card.giftcardId)
        m.editor!!.value = "450"
        m.save(m.editor!!)
        assert(m.list!!.rows.first { it.giftcardId == card.giftcardId }.valueText.contains("450"))
        m.delete(listOf(card.giftcardId))
        assert(m.list!!.rows.none { it.giftcardId == card.giftcardId })
    }
}
