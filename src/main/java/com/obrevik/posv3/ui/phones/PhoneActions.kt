package com.obrevik.posv3.ui.phones

/** What one row can do with a phone card. */
internal class PhoneActions(
    val approve: (PhoneCard) -> Unit,
    val reject: (PhoneCard) -> Unit,
    val unlink: (PhoneCard) -> Unit,
)
