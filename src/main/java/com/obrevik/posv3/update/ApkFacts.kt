package com.obrevik.posv3.update

/**
 * Package identity and signing-certificate digests from an installed app or an APK file.
 */
data class ApkFacts(
    val packageName: String,
    val versionCode: Long,
    val versionName: String,
    val signers: Set<String>,
    // Signer digests plus, where available, their rotation history.
    val lineage: Set<String> = signers,
)
