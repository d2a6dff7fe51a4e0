package com.obrevik.posv3.shop.sync

import com.obrevik.pos.core.CopyImported
import com.obrevik.pos.core.Paired
import com.obrevik.pos.core.SignedInOnline
import com.obrevik.posv3.shop.Session

/**
 * The trips to the server behind pairing, sign-in, the download and the start of selling.
 */
interface PairWork {
    /** whether this phone is already paired to a shop */
    val paired: Boolean

    /** the title of the shop already paired on this phone */
    val pairedTitle: String?

    suspend fun pair(code: String): Paired

    /**
     * The password is asked for again by download and startSelling, so callers keep it after
     * sign-in.
     */
    suspend fun signIn(username: String, password: String): SignedInOnline

    /**
     * progress is called with each CopyProgress while the copy runs.
     */
    suspend fun download(
        person: SignedInOnline, password: String,
        progress: (CopyProgress) -> Unit,
    ): CopyImported

    suspend fun startSelling(person: SignedInOnline, password: String): Session
}
