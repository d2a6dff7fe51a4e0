/*
 * Defines the error type that native calls report. Each subclass stores its fields as public
 * properties and builds its message as name=value pairs from them, and subclasses without fields
 * pass an empty message. The ErrorHandler companion lifts an error buffer into a subclass through
 * FfiConverterTypePosError. PhonesSession passes PosException to uniffiCheckCallStatus, which
 * resolves to this companion.
 */
package com.obrevik.pos.core

/**
 * Being sealed means a `when` over these subclasses can be exhaustive without an else branch.
 */
public sealed class PosException(message: String): Exception(message) {
    
    public class Database(
        public val `detail`: kotlin.String,
    ) : PosException("detail=${ `detail` }") {
        
    }
    
    /**
     * The message here is empty, so callers must tell these cases apart by type rather than by
     * message text.
     */
    public class SignInExpired() : PosException("") {
        
    }
    
    public class Invalid(
        public val `detail`: kotlin.String,
    ) : PosException("detail=${ `detail` }") {
        
    }
    
    public class UseVoid() : PosException("") {
        
    }
    
    /**
     * Inside PosException, an unqualified Number refers to this subclass, so kotlin.Number must be
     * written out in full here.
     */
    public class Number(
        public val `detail`: kotlin.String,
    ) : PosException("detail=${ `detail` }") {
        
    }
    
    public class Refused(
        public val `detail`: kotlin.String,
    ) : PosException("detail=${ `detail` }") {
        
    }
    
    public class WrongPassword() : PosException("") {
        
    }
    
    /**
     * Example: NoPermission("sales", true) has the message "module=sales, canGrantSelf=true".
     */
    public class NoPermission(
        public val `module`: kotlin.String, 
        public val `canGrantSelf`: kotlin.Boolean,
    ) : PosException("module=${ `module` }, canGrantSelf=${ `canGrantSelf` }") {
        
    }
    
    public class NotAllowed(
        public val `detail`: kotlin.String,
    ) : PosException("detail=${ `detail` }") {
        
    }
    
    public class PasswordNeeded() : PosException("") {
        
    }
    
    public class KeyChangeUnfinished() : PosException("") {
        
    }
    
    public class Forbidden(
        public val `key`: kotlin.String,
    ) : PosException("key=${ `key` }") {
        
    }
    
    public class VaultDamaged(
        public val `detail`: kotlin.String,
    ) : PosException("detail=${ `detail` }") {
        
    }
    
    public class WrongKey() : PosException("") {
        
    }
    
    public class ClockBehind() : PosException("") {
        
    }
    
    /**
     * Example: HeldByAnother(42, "k") has the message "saleId=42, key=k". Both fields stay
     * readable as properties.
     */
    public class HeldByAnother(
        public val `saleId`: kotlin.Long, 
        public val `key`: kotlin.String,
    ) : PosException("saleId=${ `saleId` }, key=${ `key` }") {
        
    }
    
    public class NoLocation(
        public val `module`: kotlin.String,
    ) : PosException("module=${ `module` }") {
        
    }
    
    public class Files(
        public val `detail`: kotlin.String,
    ) : PosException("detail=${ `detail` }") {
        
    }
    
    /**
     * Carries only a Boolean, so its message is either "canSet=true" or "canSet=false".
     */
    public class NoBranch(
        public val `canSet`: kotlin.Boolean,
    ) : PosException("canSet=${ `canSet` }") {
        
    }
    
    public class Busy() : PosException("") {
        
    }
    
    public class AlreadySetUp(
        public val `detail`: kotlin.String,
    ) : PosException("detail=${ `detail` }") {
        
    }
    
    /**
     * The message shows the raw Long, for example "personId=7" for NotOnThisDevice(7).
     */
    public class NotOnThisDevice(
        public val `personId`: kotlin.Long,
    ) : PosException("personId=${ `personId` }") {
        
    }
    
    public class Internal(
        public val `detail`: kotlin.String,
    ) : PosException("detail=${ `detail` }") {
        
    }
    
    public class NotSetUp(
        public val `detail`: kotlin.String,
    ) : PosException("detail=${ `detail` }") {
        
    }
    

    
    
    /**
     * Because the companion is named ErrorHandler and implements the handler interface, the bare
     * class name PosException can be passed wherever a handler is expected.
     */
    public companion object ErrorHandler : UniffiRustCallStatusErrorHandler<PosException> {
            override fun lift(error_buf: RustBuffer.ByValue): PosException = FfiConverterTypePosError.lift(error_buf)
    }
}
