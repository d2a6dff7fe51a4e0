package com.obrevik.pos.core

// A page of the notice board with its paging, search and category filter.
data class NoticeBoard(
    var notices: List<BoardNotice>, 
    var total: kotlin.Long, 
    var offset: kotlin.Long, 
    var shown: kotlin.Long, 
    var search: kotlin.String, 
    var category: kotlin.String, 
    var categories: List<Choice>, 
    var updateKeepMonths: kotlin.Long
) {
    /**
     * The empty companion lets extension functions be declared on NoticeBoard.Companion.
     */
    companion object
}
