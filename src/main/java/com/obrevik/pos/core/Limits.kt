package com.obrevik.pos.core

/**
 * Plan usage and limits read by the UI for gates and usage meters. [monthResetsOn] is kept apart from
 * [month] so both can be shown together.
 */
data class Limits(
    var edition: String,
    var itemsUsed: Long,
    var itemsMax: Long,
    var salesThisMonth: Long,
    var salesMax: Long,
    var month: String,
    var monthResetsOn: String,
    var peopleUsed: Long,
    var peopleMax: Long,
    var reportDays: Long,
    var reportsFrom: String,
    var basicOnly: Boolean,
    var reached: List<String>,
    var notices: List<LimitNotice>,
    var upgrade: FreeUpgrade?
) {
    /**
     * Empty, but it lets companion extension functions be declared and called as Limits.name(...);
     * Kotlin cannot add a companion from outside the class.
     */
    companion object
}
