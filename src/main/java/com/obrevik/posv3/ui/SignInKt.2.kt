package com.obrevik.posv3.ui

import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.OpenDevice
import com.obrevik.posv3.shop.PeopleList
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.SignInPerson
import com.obrevik.posv3.shop.sync.SetupFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Asks the shop server whether these account details are right. When they are, remembers the
 *  person on this till and opens their session. When the server refuses, returns a [Problem]
 *  explaining why. When the device has no server, returns neither a session nor a problem.
 *
 *  The blocking client setup and the local save run on Dispatchers.IO. */
private suspend fun signInOnline(device: OpenDevice, username: String, password: String): Pair<Session?, Problem?> {
    val server = device.server
        ?: return null to null
    // Building the client blocks, so do it off the calling thread.
    val (shop, holder) = withContext(Dispatchers.IO) { server.client() }.let { client ->
        SetupFlow.signInOnline(client, device.device, username, password)
    }
    // A null shop means refused; an empty server message falls back to the generic fix text.
    if (shop == null) {
        return null to Problem(
            Words.t("sync_signin_refused"),
            holder.message.ifEmpty { Words.t("sync_signin_refused_fix") }
        )
    }
    // Saved only after the server accepts, so a refused attempt never adds anyone to the local
    // people list.
    withContext(Dispatchers.IO) {
        PeopleList.remember(device.file, holder.personId, holder.name, holder.username)
    }
    // Adds 30 days to the server's sign-in time, e.g. signedInAt 1000 gives 2593000; an empty
    // username is passed as null.
    val person = SignInPerson(
        holder.personId,
        holder.name,
        true,
        holder.signedInAt + 2592000L, // 30 days in seconds
        holder.username.ifEmpty { null }
    )
    return Session.of(device, shop, person) to null
}
