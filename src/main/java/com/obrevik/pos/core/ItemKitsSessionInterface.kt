/*
 * Declares the item-kit operations that ItemKitsSession carries out through native calls.
 */
package com.obrevik.pos.core

interface ItemKitsSessionInterface {
    
    /**
     * Kit ids are Long values; form and save also accept a null id.
     */
    fun `delete`(`itemKitIds`: List<Long>): ItemKitsDeleted
    
    fun `form`(`itemKitId`: Long?): ItemKitForm
    
    fun `list`(`query`: ItemKitsQuery): ItemKitsList
    
    fun `save`(`itemKitId`: Long?, `fields`: ItemKitFields): ItemKitSaved
    
    fun `screen`(): ItemKitsScreen
    
    fun `suggestItems`(`term`: String): List<KitItemChoice>
    
    fun `suggestKitItems`(`term`: String): List<KitItemChoice>
    
    companion object
}
