package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

/**
 * URL prefix for files bundled in the app's assets.
 */
private const val FILE_ANDROID_ASSET = "file:///android_asset/"
