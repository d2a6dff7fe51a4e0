package com.obrevik.pos.core

/**
 * The home session's service calls.
 */
public interface HomeSessionInterface {
    /** The home page with the [drawn] cards; null [offers] shows none. */
    fun screen(drawn: List<String>, offers: HomeOffers?, now: String): HomeScreen

    fun panel(name: String, now: String): HomePanel

    fun acknowledgeNotice(noticeId: Long, now: String): Toast

    /** The notice board; a null search or category filters nothing. */
    fun noticeBoard(search: String?, category: String?, offset: Long): NoticeBoard

    fun hide(card: String, now: String): HomeHidden

    companion object
}
