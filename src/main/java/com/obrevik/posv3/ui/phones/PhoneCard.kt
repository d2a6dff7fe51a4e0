package com.obrevik.posv3.ui.phones

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.MobileOff
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.VerifiedUser

import com.obrevik.pos.core.PhonePerson
import com.obrevik.posv3.ui.common.LabelTone
import com.obrevik.posv3.ui.common.ModuleWords

/**
 * One person's phone state, shaped the way a list row needs it.
 */
internal class PhoneCard(
    val id: Long,
    val name: String,
    val username: String,
    val labels: List<PhoneLabel>,
    val lines: List<String>,
    /** Notes the person's own waiting request; empty when it is not theirs. */
    val own: String,
    /** Whether a phone is waiting for a decision. */
    val waiting: Boolean,
    /** The waiting phone a row would decide on, or 0. */
    val waitingPhoneId: Long = 0L,
    /** The linked phone a row would drop, or 0. */
    val phoneId: Long = 0L,
    /** Live, something is waiting, and it is not the person's own request. */
    val canApprove: Boolean = false,
    /** Live and a phone is linked. */
    val canUnlink: Boolean = false,
) {
    /** The non-empty parts of the card, joined as sentences for reading aloud. */
    val spoken: String
        get() = (listOf(name, username) + labels.map { it.text } + lines + own)
            .filter { it.isNotEmpty() }
            .joinToString(". ")

    companion object {
        private fun trimDots(text: String): String = text.trim(*charArrayOf())

        /**
         * Builds the card for one person from their linked and waiting phones.
         */
        fun of(p: PhonePerson, serverKept: Boolean = false, live: Boolean = false): PhoneCard {
            val labels = mutableListOf<PhoneLabel>()
            val lines = mutableListOf<String>()
            val w = p.waiting

            if (w != null) {
                labels += PhoneLabel(
                    ModuleWords.l("rpos_phones_waiting"),
                    tone = LabelTone.Warning,
                    icon = Icons.Filled.HourglassTop,
                )
                val scan = ModuleWords.l(
                    if (w.proven) "rpos_phones_proven" else "rpos_phones_scan_only",
                )
                lines += trimDots("${w.model}${ModuleWords.l("rpos_phones_asked_on", w.linkedAt)}") + scan
            }

            val ph = p.phone
            if (ph != null) {
                labels += if (ph.proven)
                    PhoneLabel(ModuleWords.l("rpos_phones_proven"), tone = LabelTone.Good, icon = Icons.Filled.VerifiedUser)
                else
                    PhoneLabel(ModuleWords.l("rpos_phones_scan_only"), icon = Icons.Filled.QrCodeScanner)

                var s = trimDots("${ph.model}${ModuleWords.l("rpos_phones_linked_on", ph.linkedAt)}")
                ph.lastSeenAt?.let { s += ModuleWords.l("rpos_phones_seen", it) }
                s += ModuleWords.l(
                    if (ph.alerts) "rpos_phones_alerts_on" else "rpos_phones_alerts_off",
                )
                lines += s
            } else if (w == null && !serverKept) {
                // Neither a linked nor a waiting phone.
                labels += PhoneLabel(ModuleWords.l("rpos_phones_none"), icon = Icons.Filled.MobileOff)
            }

            return PhoneCard(
                id = p.personId,
                name = p.name,
                username = p.username,
                labels = labels,
                lines = lines,
                own = if (p.own) ModuleWords.l("rpos_phones_own_waiting") else "",
                waiting = w != null,
                waitingPhoneId = w?.phoneId ?: 0L,
                phoneId = ph?.phoneId ?: 0L,
                canApprove = live && w != null && !p.own,
                canUnlink = live && ph != null,
            )
        }

        /** Up to two initials of a name, or "?" when there are none. */
        fun initials(name: String): String =
            name.split(*charArrayOf())
                .filter { it.isNotBlank() }
                .take(2)
                .joinToString("") { it.take(1).uppercase() }
                .ifEmpty { "?" }
    }
}
