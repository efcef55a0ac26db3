/*
 * Builds and holds the OkHttp client used for HTTP requests, configured from the scope.
 * createClient sets a persistent cookie jar, a disk cache outside dev mode and a request
 * interceptor, then configureSecurityPolicies applies either pinning with strict verification or
 * accept-all hostname checks, depending on scope.strictSsl. reset rebuilds from the current
 * client's builder, so cookies, cache and interceptor carry over while the security policies are
 * reapplied. The interceptor fills in a default User-Agent and per-request timeouts taken from the
 * HttpRequest tag.
 */
package com.eclipsesource.tabris.android

import android.content.Context
import android.os.Build
import com.eclipsesource.tabris.android.internal.http.CertificateVerifier
import com.eclipsesource.tabris.android.internal.http.CompositeHostnameVerifier
import com.eclipsesource.tabris.android.internal.http.PersistentCookieStore
import com.eclipsesource.tabris.android.internal.http.TrustManagerHandler
import com.eclipsesource.tabris.android.internal.nativeobject.app.App
import com.eclipsesource.tabris.android.internal.nativeobject.httprequest.HttpRequest
import java.io.File
import java.net.CookieManager
import java.net.CookiePolicy
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import okhttp3.Cache
import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.internal.tls.OkHostnameVerifier

class HttpClient(private val scope: Scope) {

  /**
   * Resolved on the first request that lacks a User-Agent header, not at construction.
   */
  private val userAgent by lazy { getUserAgent(scope.context) }

  var okHttpClient: OkHttpClient = createClient()
    private set

  /**
   * Call after scope.strictSsl or the App's pinned certificates change; newBuilder copies the
   * existing settings, so only the pinner, hostname verifier and socket factory are replaced.
   */
  fun reset() {
    okHttpClient = configureSecurityPolicies(okHttpClient.newBuilder()).build()
  }

  private fun createClient(): OkHttpClient {
    val builder = OkHttpClient.Builder().apply {
      cookieJar(JavaNetCookieJar(CookieManager(PersistentCookieStore(scope.context), CookiePolicy.ACCEPT_ALL)))
      // In dev mode no disk cache is configured for responses.
      cache(if (scope.devMode) null else createCache(scope.context))
      addInterceptor(Interceptor { interceptRequest(it) })
    }
    return configureSecurityPolicies(builder).build()
  }

  private fun interceptRequest(interceptorChain: Interceptor.Chain): Response {
    val requestBuilder = interceptorChain.request().newBuilder()
    // A header set by the caller wins; the default is added only when none is present.
    if (interceptorChain.request().header("User-Agent") == null) {
      requestBuilder.header("User-Agent", userAgent)
    }
    val request = requestBuilder.build()
    val httpRequest = request.tag(HttpRequest::class.java)
    // A timeout of 5000 on the HttpRequest tag sets the connect, read and write timeouts to 5000
    // ms each; requests without the tag or timeout keep the client defaults.
    val chainWithTimeout = httpRequest?.timeout?.let {
      interceptorChain
          .withConnectTimeout(it.toInt(), TimeUnit.MILLISECONDS)
          .withReadTimeout(it.toInt(), TimeUnit.MILLISECONDS)
          .withWriteTimeout(it.toInt(), TimeUnit.MILLISECONDS)
    } ?: interceptorChain
    return chainWithTimeout.proceed(request)
  }

  private fun configureSecurityPolicies(builder: OkHttpClient.Builder): OkHttpClient.Builder {
    if (scope.strictSsl) {
      builder.apply {
        certificatePinner(createCertificatePinner(scope.objectRegistry))
        hostnameVerifier(CompositeHostnameVerifier(listOf(CertificateVerifier(scope), OkHostnameVerifier)))
        setTrustManager(builder, false)
      }
    } else {
      builder.apply {
        hostnameVerifier { _, _ -> true }
        setTrustManager(builder, true)
      }
    }
    return builder
  }

  private fun createCache(context: Context): Cache {
    val cacheFolder = File(context.cacheDir, ".tabris/http-request-cache")
    cacheFolder.mkdirs()
    // 50 MiB
    return Cache(cacheFolder, 52428800L)
  }

  private fun createCertificatePinner(objectRegistry: ObjectRegistry): CertificatePinner {
    val certificatePinnerBuilder = CertificatePinner.Builder()
    // Only the first App key is used; with no App the pinner is empty and pins nothing.
    val app = objectRegistry.registryByNativeObject.keys.firstOrNull { it is App } as App?
    app?.pinnedCertificates?.forEach { (host, hash) ->
      certificatePinnerBuilder.add(host, hash)
    }
    return certificatePinnerBuilder.build()
  }

  private fun setTrustManager(builder: OkHttpClient.Builder, trustAll: Boolean) {
    // The handler is initialised before its trust managers are read, and the first one is also
    // passed to OkHttp as the X509TrustManager.
    TrustManagerHandler.init(scope, trustAll)
    val trustManagers = TrustManagerHandler.getTrustManagers()
    try {
      val sslContext = SSLContext.getInstance("TLS")
      sslContext.init(null, trustManagers, SecureRandom())
      builder.sslSocketFactory(sslContext.socketFactory, trustManagers[0] as X509TrustManager)
    } catch (exception: java.lang.Exception) {
      throw RuntimeException("Could not set trust manager ${trustManagers[0]} on ssl connection", exception)
    }
  }

  companion object {

    fun getUserAgent(context: Context): String {
      val appPackageInfo =
        context.packageManager.getPackageInfo(context.packageName, 0)
      // Produces a fixed product token followed by (packageName/versionName) and (manufacturer;
      // model; Android release).
      return "com.eclipsesource.tabris.android/3.8.0 (" + appPackageInfo.packageName + "/" + appPackageInfo.versionName + ") (" + Build.MANUFACTURER + "; " + Build.MODEL + "; " + Build.VERSION.RELEASE + ")"
    }
  }
}
