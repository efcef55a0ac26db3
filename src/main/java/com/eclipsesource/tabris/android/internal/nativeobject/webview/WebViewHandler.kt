package com.eclipsesource.tabris.android.internal.nativeobject.webview

import android.webkit.WebView
import android.webkit.WebViewClient
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

/**
 * `tabris.WebView`: shows the web page at `url` (its cookies are those of `tabris.WebViewCookieStore`,
 * the platform's CookieManager) and sends `load {url}` when the page has loaded.
 */
open class WebViewHandler(private val scope: ActivityScope) : ViewHandler<WebView>(scope) {

  override val type = "tabris.WebView"

  override val properties: List<Property<*, *>> by lazy {
    super.properties + listOf(UrlProperty)
  }

  override fun create(id: String, properties: V8Object) = WebView(scope.activity).apply {
    webViewClient = object : WebViewClient() {
      override fun onPageFinished(view: WebView, url: String?) {
        // url may be null and is passed on as it is.
        scope.remoteObject(view)?.notify("load", "url", url)
      }
    }
  }

  override fun destroy(webView: WebView) {
    // The handler's own teardown runs first. WebView.destroy comes last, because the view must not
    // be used after it.
    super.destroy(webView)
    webView.destroy()
  }
}
