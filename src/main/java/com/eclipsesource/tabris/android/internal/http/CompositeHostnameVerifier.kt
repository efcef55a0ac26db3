package com.eclipsesource.tabris.android.internal.http

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

/**
 * Accepts a host when any of the verifiers accepts it.
 */
class CompositeHostnameVerifier(private val verifiers: List<HostnameVerifier>) : HostnameVerifier {

  /**
   * Stops at the first acceptance; an empty list rejects every host.
   */
  override fun verify(hostname: String?, session: SSLSession?) = verifiers.any { it.verify(hostname, session) }
}
