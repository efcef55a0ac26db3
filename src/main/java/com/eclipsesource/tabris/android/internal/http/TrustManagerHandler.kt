/*
 * Holds one X509TrustManager that init replaces and getTrustManagers hands out; both are
 * synchronized. With trustAll it is TrustAllManager. Otherwise it is the platform manager, or a
 * wrapper that tries the platform first and then the App's trusted certificates. Until init runs
 * it is the platform manager alone.
 */
package com.eclipsesource.tabris.android.internal.http

import com.eclipsesource.tabris.android.Scope
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * The trust managers for the HTTP client: all certificates with trustAll, otherwise those the
 * platform trusts plus the app's trusted certificates, read at each init.
 */
object TrustManagerHandler {

  /**
   * The empty list makes this the plain platform manager.
   */
  private var trustManager: X509TrustManager = createTrustManager(emptyList())

  @Synchronized
  fun init(scope: Scope, trustAll: Boolean) {
    // Certificates are read now, so later changes to the App apply only after another init.
    trustManager = if (trustAll) TrustAllManager else createTrustManager(trustedCertificates(scope))
  }

  @Synchronized
  fun getTrustManagers(): Array<TrustManager> = arrayOf(trustManager)

  private fun createTrustManager(certificates: List<ByteArray>): X509TrustManager {
    val platform = x509TrustManager(null)
    // With no app certificates the platform manager is used unwrapped.
    if (certificates.isEmpty()) return platform
    // load(null, null) creates an empty in-memory key store.
    val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
    val factory = CertificateFactory.getInstance("X.509")
    // Aliases run trusted-0, trusted-1, …; bytes that do not parse as X.509 throw out of init.
    certificates.forEachIndexed { index, bytes ->
      keyStore.setCertificateEntry("trusted-$index", factory.generateCertificate(bytes.inputStream()))
    }
    val app = x509TrustManager(keyStore)
    // Everything except the two overrides, including client checks, goes to the platform manager.
    return object : X509TrustManager by platform {
      override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        try {
          platform.checkServerTrusted(chain, authType)
        } catch (e: CertificateException) {
          // A chain the platform rejects is checked again against the app certificates; if that
          // check throws too, its exception propagates.
          app.checkServerTrusted(chain, authType)
        }
      }

      // Accepted issuers are the union of both managers' issuers.
      override fun getAcceptedIssuers() = platform.acceptedIssuers + app.acceptedIssuers
    }
  }

  /**
   * A null key store makes the factory use the system's default trust store.
   */
  private fun x509TrustManager(keyStore: KeyStore?) = TrustManagerFactory
      .getInstance(TrustManagerFactory.getDefaultAlgorithm())
      .apply { init(keyStore) }
      .trustManagers.filterIsInstance<X509TrustManager>().first()

  private object TrustAllManager : X509TrustManager {
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
    override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
  }
}
