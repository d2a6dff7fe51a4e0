package com.obrevik.pos.core

/**
 * The home session's service calls.
 */
public interface HomeSessionInterface {
    fun screen(drawn: List<String>, offers: HomeOffers, now: String): HomeScreen
    fun panel(name: String, now: String): HomePanel
    fun acknowledgeNotice(noticeId: Long, now: String): Toast
    fun noticeBoard(search: String, category: String, offset: Long): NoticeBoard
    fun hide(card: String, now: String): HomeHidden

    /**
     * The empty companion lets extension members be declared on HomeSessionInterface.Companion.
     */
    companion object
}
