/*
 * Holds a post's title, summary, date and link, all as plain strings.
 */
package com.obrevik.pos.core

// A news item.
data class NewsPost(
    var title: kotlin.String, 
    var summary: kotlin.String, 
    var date: kotlin.String, 
    var url: kotlin.String
) {
    companion object
}
