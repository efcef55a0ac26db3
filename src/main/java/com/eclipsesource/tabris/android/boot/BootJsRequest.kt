/*
 * A base URI plus the candidate boot script URLs, tried in list order.
 */
package com.eclipsesource.tabris.android.boot

data class BootJsRequest(val baseUri: String, val files: List<String>)
