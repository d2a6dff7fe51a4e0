/*
 * Holds an EC key pair on the secp256r1 curve in memory, generating a fresh one when none is
 * passed, and signs data with SHA256withECDSA. publicKey returns the key's standard encoded form,
 * and keyStore labels the key "software".
 */
package com.obrevik.posv3.shop.sync

import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec

class SoftwareDeviceKey(private val keys: KeyPair = generate()) : DeviceKey {

    override val keyStore: String = "software"

    val public: PublicKey get() = keys.public

    override fun publicKey(): ByteArray = keys.public.encoded

    override fun sign(data: ByteArray): ByteArray =
        Signature.getInstance("SHA256withECDSA").run {
            initSign(keys.private)
            update(data)
            sign()
        }

    companion object {
        fun generate(): KeyPair =
            KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }
                .generateKeyPair()
    }
}
