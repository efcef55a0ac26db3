/*
 * The result of a load: the base URI and the loaded scripts.
 */
package com.eclipsesource.tabris.android.boot

data class BootJsResponse(val baseUri: String, val bootScripts: List<BootScript>)
