package com.obrevik.posv3.shop.sync

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.ProviderException
import java.security.Signature
import java.security.spec.ECGenParameterSpec

/**
 * The desk's key in the Android Keystore: an EC key for signing only.
 *
 * StrongBox is asked for first where the device advertises it; when it is refused, an ordinary
 * Keystore key is generated instead. The store name is read from the key's own report, never
 * assumed.
 *
 * No user authentication is required to use the key, so it can sign with no one present.
 * A signing failure is never caught.
 */
class KeystoreDeviceKey private constructor(
    private val alias: String,
    override val keyStore: String,
) : DeviceKey {
    /**
     * Looked up on every call, so a key removed after opening fails with this error.
     */
    private fun entry(): KeyStore.PrivateKeyEntry {
        // The AndroidKeyStore provider must be loaded with null before use.
        val store = KeyStore.getInstance(PROVIDER).apply { load(null) }
        return store.getEntry(alias, null) as? KeyStore.PrivateKeyEntry
            ?: error("the device key $alias is gone from the Android Keystore")
    }

    override fun publicKey(): ByteArray =
        entry().certificate.publicKey.encoded

    override fun sign(data: ByteArray): ByteArray =
        Signature.getInstance("SHA256withECDSA").run {
            initSign(entry().privateKey)
            update(data)
            sign()
        }

    /** Removes this desk's key from the Keystore. */
    fun delete() {
        KeyStore.getInstance(PROVIDER).apply { load(null) }.deleteEntry(alias)
    }

    companion object {
        const val PROVIDER = "AndroidKeyStore"

        fun openOrCreate(context: Context, alias: String): KeystoreDeviceKey {
            val store = KeyStore.getInstance(PROVIDER).apply { load(null) }
            if (store.containsAlias(alias)) {
                // With strongboxAsked false, a hardware key on API below 31 is reported as `tee`
                // even if it was made in StrongBox.
                val key = (store.getEntry(alias, null) as KeyStore.PrivateKeyEntry).privateKey
                return KeystoreDeviceKey(alias, storeOf(key, strongboxAsked = false))
            }

            // StrongBox needs API 28 (P) and the device advertising the feature.
            val strongBox = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)
            if (strongBox) {
                try {
                    // StrongBoxUnavailableException is a ProviderException, so a refusal lands in
                    // the catch below.
                    return KeystoreDeviceKey(alias, storeOf(create(alias, strongBox = true), strongboxAsked = true))
                } catch (e: ProviderException) {
                    // StrongBox advertised but refused: fall back to an ordinary Keystore key.
                }
            }
            return KeystoreDeviceKey(alias, storeOf(create(alias, strongBox = false), strongboxAsked = false))
        }

        private fun create(alias: String, strongBox: Boolean): PrivateKey {
            val spec = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .apply { if (strongBox && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) setIsStrongBoxBacked(true) }
                .build()
            return KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, PROVIDER)
                .apply { initialize(spec) }
                .generateKeyPair().private
        }

        /** Where a key actually lives, truthfully. A key whose report cannot be read is software. */
        private fun storeOf(key: PrivateKey, strongboxAsked: Boolean): String {
            val info = try {
                // Any failure to read the key's report makes it count as `software`.
                KeyFactory.getInstance(key.algorithm, PROVIDER)
                    .getKeySpec(key, KeyInfo::class.java)
            } catch (e: Exception) {
                return "software"
            }
            // securityLevel exists only from API 31. An unknown secure level is reported as `tee`.
            return if (Build.VERSION.SDK_INT >= 31) when (info.securityLevel) {
                KeyProperties.SECURITY_LEVEL_STRONGBOX -> "strongbox"
                KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT -> "tee"
                KeyProperties.SECURITY_LEVEL_UNKNOWN_SECURE -> "tee"
                KeyProperties.SECURITY_LEVEL_SOFTWARE -> "software"
                else -> legacyStoreOf(info, strongboxAsked)
            } else legacyStoreOf(info, strongboxAsked)
        }

        private fun legacyStoreOf(info: KeyInfo, strongboxAsked: Boolean): String =
            if (@Suppress("DEPRECATION") info.isInsideSecureHardware)
                /**
                 * Before API 31 the report can't tell StrongBox from TEE, so whether StrongBox was
                 * asked for decides.
                 */
                if (strongboxAsked) "strongbox" else "tee"
            else "software"
    }
}
