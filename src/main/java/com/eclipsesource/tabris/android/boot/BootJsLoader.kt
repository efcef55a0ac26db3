/*
 * Builds a boot request for a project URI and delegates it to the first supporting source; if no
 * source supports it, the flow is empty.
 */
package com.eclipsesource.tabris.android.boot

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

class BootJsLoader(
  private val bootJsSources: List<BootJsSource<Resource<BootJsResponse>>>
) {
  constructor(context: Context) : this(listOf(HttpBootJsSource(context), AssetBootJsSource(context)))

  fun load(uri: String): Flow<Resource<BootJsResponse>> {
    val baseUri = uri.trim().removeSuffix("package.json").removeSuffix("/")
    val connectUri = "$baseUri/node_modules/tabris"
    val request = BootJsRequest(baseUri, listOf("$connectUri/boot.min.js", "$connectUri/boot.js"))
    val loader = bootJsSources.find { it.supports(request) }
    return loader?.load(request) ?: emptyFlow()
  }

}
