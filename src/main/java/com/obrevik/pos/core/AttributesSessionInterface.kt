/*
 * Declares the operations of an attributes session, each able to throw PosException;
 * AttributesSession implements them by lowering the arguments, calling a native function through a
 * counted handle and lifting the result.
 */
package com.obrevik.pos.core

/**
 * Session over attribute definitions and their values.
 */

public interface AttributesSessionInterface {
    
    @Throws(PosException::class)
    fun `addValue`(`definitionId`: kotlin.Long, `value`: kotlin.String): AttributeValues
    
    /**
     * Takes a list of definition ids, the same input restore takes, and both answer with
     * AttributesDone.
     */
    @Throws(PosException::class)
    fun `delete`(`definitionIds`: List<kotlin.Long>): AttributesDone
    
    @Throws(PosException::class)
    fun `form`(`definitionId`: kotlin.Long): AttributeForm
    
    @Throws(PosException::class)
    fun `list`(`query`: AttributesQuery): AttributesList
    
    /**
     * Mirrors addValue: one definition id and one string value in, the updated AttributeValues
     * out.
     */
    @Throws(PosException::class)
    fun `removeValue`(`definitionId`: kotlin.Long, `value`: kotlin.String): AttributeValues
    
    @Throws(PosException::class)
    fun `restore`(`definitionIds`: List<kotlin.Long>): AttributesDone
    
    @Throws(PosException::class)
    fun `save`(`definitionId`: kotlin.Long, `fields`: AttributeFields): AttributeSaved
    
    @Throws(PosException::class)
    fun `screen`(): AttributesScreen
    
    companion object
}
