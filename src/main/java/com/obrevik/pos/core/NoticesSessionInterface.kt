/*
 * Declares the five notice operations that NoticesSession implements, each forwarded as one call
 * through the session's handle.
 */
package com.obrevik.pos.core

interface NoticesSessionInterface {
    
    /**
     * Takes a list of ids, so several notices go in one call.
     */
    fun `delete`(`noticeIds`: List<Long>): NoticesDeleted
    
    fun `form`(`noticeId`: kotlin.Long?): NoticeForm
    
    fun `list`(`query`: NoticesQuery): NoticesList
    
    fun `save`(`noticeId`: kotlin.Long?, `fields`: NoticeFields, `now`: kotlin.String): NoticeSaved
    
    fun `screen`(): NoticesScreen
    
    companion object
}
