package com.obrevik.posv3.shop.sync

import java.io.File
import java.net.URLConnection
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * The office certificate this app trusts: the PEM file the system property "rpos.office.cert"
 * names, for an office whose certificate no public authority signed. Unset, the platform's own
 * trust applies unchanged.
 */
object OfficeTrust {
    const val SETTING = "rpos.office.cert"

    fun apply(connection: URLConnection) {
        val path = System.getProperty(SETTING)?.takeIf { it.isNotEmpty() } ?: return
        if (connection !is HttpsURLConnection) return
        val store = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null) }
        File(path).inputStream().use {
            store.setCertificateEntry("office", CertificateFactory.getInstance("X.509").generateCertificate(it))
        }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
        connection.sslSocketFactory = SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }.socketFactory
    }
}
