/*
 * Defines the value passed to StreamLoader when a body's length is unknown.
 */
@file:JvmName("HttpRequestCallbackKt")

package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

const val UNKNOWN_CONTENT_LENGTH = -1L
