/*
 * Tests the phones page. Without an office, the manager sees the shop's staff. With an Office
 * running, two phone requests are made, one for person 102 and one for the paired person. The
 * model approves, unlinks and rejects them, while the service refuses to approve the paired
 * person's own phone.
 */
package com.obrevik.posv3.phones

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.pos.core.PhoneAction
import com.obrevik.pos.core.PosException
import com.obrevik.posv3.sync.Office
import com.obrevik.posv3.ui.phones.PhonesModel
import com.obrevik.posv3.ui.phones.PhonesService
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PhonesTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    @Test
    fun withoutAnOfficeTheManagerSeesTheStaff() {
        t.signIn("Test Manager")
        t.open("phones")
        t.waitFor("Test Clerk")
    }

    @Test
    fun waitingPhonesAreApprovedOrRejectedAndLinkedOnesUnlinkedButNotOnesOwn() = runBlocking {
        Office().use { office ->
            val ben = office.ask("phone 102 Ben's phone").removePrefix("phone ").toLong()
            val own = office.ask("phone 101 Ana's phone").removePrefix("phone ").toLong()
            // `paired` gives a session linked to this office, used by both the model and the
            // direct service call.
            val session = office.paired(ApplicationProvider.getApplicationContext<Context>())
            // As the page builds it.
            val model = PhonesModel(session, source = { PhonesService.forSession(it).screen() })
            model.load()
            // Reads a person back from the model's current screen; `single` fails the test if the
            // id is missing or repeated.
            fun person(id: Long) = model.state.screen!!.people.single { it.personId == id }
            // Person 102 has a phone waiting, and person 101 is marked as the session's own
            // person.
            assert(person(102).waiting?.phoneId == ben && person(101).own)

            model.act(ben, PhoneAction.APPROVE, "")
            assert(person(102).phone?.phoneId == ben && person(102).waiting == null)
            // The service is called directly so the Forbidden error reaches the test, where its
            // key must be `phones_own`.
            val refused = runCatching { PhonesService.forSession(session).act(session.office!!, own, PhoneAction.APPROVE) }
            assert((refused.exceptionOrNull() as? PosException.Forbidden)?.key == "phones_own") { refused }

            model.act(ben, PhoneAction.UNLINK, "")
            // The own phone can still be rejected, which clears its waiting request.
            model.act(own, PhoneAction.REJECT, "")
            assert(person(102).phone == null && person(101).waiting == null)
        }
    }
}
