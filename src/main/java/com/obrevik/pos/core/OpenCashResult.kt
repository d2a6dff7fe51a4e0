package com.obrevik.pos.core

/**
 * The outcome of opening the cash register.
 */
sealed class OpenCashResult {
    
    /**
     * The register was not opened; carries the error message.
     */
    data class NotOpened(
        val `error`: PageMessage
    ) : OpenCashResult() {
        
        
        companion object
    }
    
    /**
     * The register was opened; carries the register page.
     */
    data class Opened(
        val `page`: RegisterView, 
        /**
         * The id of the opened shift, if any.
         */
        val `shift`: kotlin.Long?
    ) : OpenCashResult() {
        
        
        companion object
    }
    
    
    /**
     * Being sealed, a when over NotOpened and Opened is exhaustive.
     */
    companion object
    
    
}
