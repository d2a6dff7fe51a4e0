/*
 * Opens the test shop through Session as the app does at start and checks two things: a cashier is
 * refused with a wrong password and, with the right one, gets the till modules in a set order; and
 * TestShop.ensure run twice on one directory returns the same file, whose people all come back
 * usable. Each test uses its own directory under the app's files dir.
 */
package com.obrevik.posv3

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.obrevik.pos.core.PosException
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.TestShop
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The test shop through the real core, as the app opens it at start. */
@RunWith(RobolectricTestRunner::class)
class ShopTest {
    private val files = ApplicationProvider.getApplicationContext<Context>().filesDir

    @Test
    fun cashierSignsInWithThePasswordOnlyAndGetsTheTillMenu() = runBlocking {
        val device = Session.open(TestShop.ensure(File(files, "test-shop")))
        val cashier = device.people().first { it.id == TestShop.CASHIER }
        // assertThrows takes a plain lambda, so the suspending unlock runs in a runBlocking of its
        // own inside it.
        assertThrows(PosException.WrongPassword::class.java) { runBlocking { Session.unlock(device, cashier, "wrong") } }
        val session = Session.unlock(device, cashier, TestShop.PASSWORD)
        // List equality compares order too, so this also fixes the menu's order.
        assertEquals(listOf("home", "sales", "customers", "giftcards", "cashups", "office"), session.menu.map { it.moduleId })
        session.close()
    }

    @Test
    fun aShopOfTheCurrentSeedIsKeptAndPeopleStayUsable() = runBlocking {
        val dir = File(files, "kept")
        val file = TestShop.ensure(dir)
        Session.open(file).device.close()
        // A second start finds the shop already built and opens the same file.
        assertEquals(file, TestShop.ensure(dir))
        val device = Session.open(file)
        // Only the device's ids are sorted, so this holds only while TestShop.people lists its ids
        // in ascending order.
        assertEquals(TestShop.people.map { it.id }, device.people().map { it.id }.sorted())
        assert(device.people().all { it.usable })
    }
}
