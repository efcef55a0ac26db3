package com.eclipsesource.tabris.android.internal.nativeobject.webview

import android.webkit.WebView
import com.eclipsesource.tabris.android.StringProperty

/**
 * Loads the page; null loads an empty page. Reads back the url of the current page.
 */
object UrlProperty : StringProperty<WebView>("url", { webView, url ->
  webView.loadUrl(url ?: "about:blank")
}, { it.url })
