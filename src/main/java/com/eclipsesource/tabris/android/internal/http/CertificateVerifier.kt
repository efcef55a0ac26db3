package com.eclipsesource.tabris.android.internal.http

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.nativeobject.app.App
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

/**
 * Accepts a host whose certificate is one the app trusts explicitly (App.trustedCertificates),
 * whatever name it was issued for.
 */
class CertificateVerifier(private val scope: Scope) : HostnameVerifier {

  override fun verify(hostname: String?, session: SSLSession?): Boolean {
    // Read on every verification, so a change to the App's certificates applies to the next
    // connection.
    val trusted = trustedCertificates(scope)
    // No session or no peer certificate rejects the host. Only the first certificate is compared,
    // byte for byte.
    val peerCertificate = session?.peerCertificates?.firstOrNull() ?: return false
    return trusted.any { it.contentEquals(peerCertificate.encoded) }
  }
}

/**
 * Taken from the first App in the registry. Without one the list is empty and verify rejects.
 */
internal fun trustedCertificates(scope: Scope): List<ByteArray> =
    scope.objectRegistry.registryByNativeObject.keys.filterIsInstance<App>().firstOrNull()?.trustedCertificates
        ?: emptyList()
