package com.obrevik.posv3.ui.common

/** The card a surface shows when it cannot be opened; [webUrl], if set, offers somewhere else to go. */
data class OfficeRefusal(
    val title: String,
    val message: String? = null,
    val tone: BarTone = BarTone.Error,
    val tag: String,
    val webUrl: String? = null
) {
    /** The same card under the names the timesheet page gives it: [lead] over [body], tagged [from]. */
    constructor(lead: String, body: String?, tone: BarTone = BarTone.Error, from: String) :
        this(title = lead, message = body, tone = tone, tag = from)

    /** A card with only a [message] (no title), under the names the refer page gives it. */
    constructor(message: String, sheetTone: BarTone = BarTone.Error, telemetryName: String, editWeb: String? = null) :
        this(title = "", message = message, tone = sheetTone, tag = telemetryName, webUrl = editWeb)
}
