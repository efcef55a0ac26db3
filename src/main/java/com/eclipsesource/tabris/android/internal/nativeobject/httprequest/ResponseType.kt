/*
 * Chooses whether a response body is delivered as text or raw bytes.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

internal enum class ResponseType { STRING, ARRAY_BUFFER }
