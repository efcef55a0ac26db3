/*
 * Runs an app script against an in-process MockWebServer (api) to check the native HttpRequest,
 * WebSocket, cookie store and App certificate settings. The tests then assert both the lines the
 * script logged and what the server recorded. serve installs a dispatcher that answers each
 * request through a function, so a test can branch on the request path. The WebSocket test instead
 * enqueues a single scripted response. run launches the app and polls until a log line starts with
 * each given prefix, then returns the whole log without "LOG ". tearDown closes the TestServer and
 * shuts down the mock server after each test.
 */
package com.eclipsesource.tabris.android

import android.net.Uri
import android.webkit.CookieManager
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException
import okhttp3.CertificatePinner
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import okio.ByteString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkTest {

  private val server = TestServer()
  private val api = MockWebServer()

  @After
  fun tearDown() {
    server.close()
    api.shutdown()
  }

  private fun serve(responses: (RecordedRequest) -> MockResponse) {
    // A custom dispatcher replaces the mock server's response queue, so any number of requests in
    // any order get answers.
    api.dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest) = responses(request)
    }
  }

  /**
   * Boots the app (with `log(text)`, `bytes(buffer)` and `bridge`) and waits until it has logged a line that starts
   * with each of the given prefixes (network waits get more time under load).
   */
  private fun run(script: String, vararg until: String): List<String> {
    // The prelude defines bytes(buffer), which joins a buffer's bytes with commas, so [1, 2, 3]
    // becomes "1,2,3".
    launch(server.app("network", """
      var bridge = tabris.nativeBridge;
      function log(text) { console.print('log', text); }
      function bytes(buffer) { return Array.prototype.join.call(new Uint8Array(buffer)); }
      $script
    """)) { true }
    // The condition is met only when every prefix appears in at least one line; lines from other
    // requests may also be present.
    runUntil(30000) { until.all { prefix -> consoleOutput().any { it.startsWith("LOG $prefix") } } }
    return consoleOutput().map { it.removePrefix("LOG ") }
  }

  @Test
  fun sendsRequestsAndReportsStatesProgressAndResponses() {
    // data.json gets a JSON body; any other path gets status 201 and 4 x 8192 = 32768 zero bytes,
    // sent 8192 bytes per 300 ms so the download spans several progress events.
    serve {
      if (it.path == "/data.json") MockResponse().setHeader("Content-Type", "application/json").setBody("""{"answer": 42}""")
      else MockResponse().setResponseCode(201).setBody(Buffer().write(ByteArray(4 * 8192))).throttleBody(8192, 300, TimeUnit.MILLISECONDS)
    }
    val url = api.url("/").toString()

    // All three requests start from the same script, so they run at the same time.
    val output = run("""
      bridge.create('get', 'tabris.HttpRequest', {});
      tabris.on('get', 'stateChanged', function(e) {
        log('get ' + e.state + (e.state === 'headers' ? ' ' + e.code + ' ' + e.message + ' ' + e.headers['content-type'] : '')
            + (e.state === 'finished' ? ' ' + JSON.parse(e.response).answer : ''));
      });
      bridge.call('get', 'send', {method: 'GET', url: '${url}data.json', headers: {Accept: 'application/json'}, responseType: 'json'});
      bridge.create('post', 'tabris.HttpRequest', {});
      tabris.on('post', 'downloadProgress', function(e) { log('progress ' + (e.loaded > 0) + ' ' + e.total + ' ' + e.lengthComputable); });
      tabris.on('post', 'stateChanged', function(e) {
        log('post ' + e.state + (e.state === 'headers' ? ' ' + e.code : '') + (e.state === 'finished' ? ' ' + e.response.byteLength : ''));
      });
      bridge.call('post', 'send', {method: 'POST', url: '${url}upload', headers: {'X-Test': 'yes'}, data: new Uint8Array([1, 2, 3]).buffer, responseType: 'arraybuffer'});
      bridge.create('put', 'tabris.HttpRequest', {});
      tabris.on('put', 'stateChanged', function(e) { if (e.state === 'finished') log('put finished'); });
      bridge.call('put', 'send', {method: 'PUT', url: '${url}upload', data: new Uint8Array(new Uint8Array([9, 4, 5, 9]).buffer, 1, 2)});
    """, "get finished", "post finished", "put finished")

    // The script reads e.headers['content-type'] in lower case, even though the server set
    // Content-Type.
    assertEquals(listOf("get headers 200 OK application/json", "get loading", "get finished 42"), output.filter { it.startsWith("get") })
    assertEquals(listOf("post headers 201", "post loading", "post finished 32768"), output.filter { it.startsWith("post") })
    // Every progress event must report some loaded bytes, a total of 32768, and a computable
    // length.
    assertTrue(output.toString(), output.filter { it.startsWith("progress") }.let { it.isNotEmpty() && it.all { line -> line == "progress true 32768 true" } })
    // The three requests can arrive in any order, so they are keyed by method.
    val requests = List(3) { api.takeRequest() }.associateBy { it.method }
    assertEquals("application/json", requests.getValue("GET").getHeader("Accept"))
    assertEquals("yes", requests.getValue("POST").getHeader("X-Test"))
    assertEquals(listOf<Byte>(1, 2, 3), requests.getValue("POST").body.readByteArray().toList())
    assertEquals(listOf<Byte>(4, 5), requests.getValue("PUT").body.readByteArray().toList())
  }

  @Test
  fun resolvesRelativeUrlsAndLoadsAssets() {
    val output = run("""
      ['relative', 'asset', 'missing'].forEach(function(id) {
        bridge.create(id, 'tabris.HttpRequest', {});
        tabris.on(id, 'stateChanged', function(e) {
          if (e.state === 'headers') log(id + ' ' + e.code);
          if (e.state === 'finished') log(id + ' finished ' + (e.response && JSON.parse(e.response).main));
        });
      });
      bridge.call('relative', 'send', {method: 'GET', url: 'package.json'});
      bridge.call('asset', 'send', {method: 'GET', url: 'file:///android_asset/example/package.json'});
      bridge.call('missing', 'send', {method: 'GET', url: 'file:///android_asset/missing.json'});
    """, "relative finished", "asset finished", "missing finished")

    // The relative url resolves against the app on the TestServer, whose package.json names app.js
    // as main.
    assertEquals(listOf("relative 200", "relative finished app.js"), output.filter { it.startsWith("relative") })
    assertEquals(listOf("asset 200", "asset finished app.js"), output.filter { it.startsWith("asset") })
    // The trailing space with nothing after it shows that the 404 from a missing asset arrives
    // with an empty response.
    assertEquals(listOf("missing 404", "missing finished "), output.filter { it.startsWith("missing") })
  }

  @Test
  fun trustsTheAppsCertificatesAndFailsOnAPinThatDoesNotMatch() {
    val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build()
    api.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
    serve { MockResponse().setBody("secure") }
    val url = api.url("/").toString()
    // The pin string for the certificate, in the form CertificatePinner accepts.
    val pin = CertificatePinner.pin(certificate.certificate)

    // The certificate's DER bytes are passed as trustedCertificates; 'good' runs with the matching
    // pin, and its 'finished' handler replaces the pin with another hash before sending 'bad' to
    // the same host.
    val output = run("""
      bridge.create('app', 'tabris.App', {});
      bridge.set('app', {trustedCertificates: [new Uint8Array([${certificate.certificate.encoded.joinToString()}]).buffer],
                         pinnedCertificates: [{host: '${api.hostName}', hash: '$pin'}]});
      bridge.create('good', 'tabris.HttpRequest', {});
      bridge.create('bad', 'tabris.HttpRequest', {});
      tabris.on('bad', 'stateChanged', function(e) { log('bad ' + e.state); });
      tabris.on('good', 'stateChanged', function(e) {
        if (e.state === 'finished' || e.state === 'error') log('good ' + e.state + ' ' + e.response);
        if (e.state !== 'finished') return;
        bridge.set('app', {pinnedCertificates: [{host: '${api.hostName}', hash: 'sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA='}]});
        bridge.call('bad', 'send', {method: 'GET', url: '$url'});
      });
      bridge.call('good', 'send', {method: 'GET', url: '$url'});
    """, "bad error")

    // The output holds exactly these two lines, so 'bad' reports no state other than 'error', and
    // 'good' logs only on finishing.
    assertEquals(listOf("good finished secure", "bad error"), output)
  }

  @Test
  fun aScopeWithDefaultSettingsRejectsAnUntrustedCertificate() {
    val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build()
    api.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
    serve { MockResponse().setBody("secure") }
    // A Scope built directly, without the app's trusted certificates, so its client has to check
    // the generated certificate on its own.
    val scope = Scope(RuntimeEnvironment.getApplication(), Uri.parse(api.url("/").toString()))

    assertThrows(SSLHandshakeException::class.java) {
      // A synchronous call that must fail the TLS handshake.
      scope.httpClient.okHttpClient.newCall(Request.Builder().url(api.url("/")).build()).execute()
    }
  }

  @Test
  fun sharesCookiesBetweenResponsesTheStoreAndLaterRequests() {
    serve {
      // Only the login response sets a cookie.
      if (it.path == "/login") MockResponse().setHeader("Set-Cookie", "network_session=abc; Path=/")
      else MockResponse()
    }
    val url = api.url("/").toString()

    val output = run("""
      bridge.create('store', 'tabris.HttpRequestCookieStore', {});
      bridge.create('login', 'tabris.HttpRequest', {});
      bridge.create('profile', 'tabris.HttpRequest', {});
      tabris.on('profile', 'stateChanged', function(e) { if (e.state === 'finished') log('profile'); });
      tabris.on('login', 'stateChanged', function(e) {
        if (e.state !== 'finished') return;
        log('store ' + bridge.call('store', 'getCookies', {url: '$url'}));
        bridge.call('store', 'setCookie', {url: '$url', cookie: 'network_extra=1; Path=/'});
        bridge.call('profile', 'send', {method: 'GET', url: '${url}profile'});
      });
      bridge.call('login', 'send', {method: 'GET', url: '${url}login'});
    """, "profile")

    // The cookie from the login response is visible through the store's getCookies.
    assertTrue(output.toString(), output.single { it.startsWith("store") }.contains("network_session=abc"))
    // Skips the login request, so the next one taken is the profile request.
    api.takeRequest()
    // The profile request must carry both the response cookie and the one set through the store.
    val cookies = api.takeRequest().getHeader("Cookie")!!.split("; ")
    assertTrue(cookies.toString(), cookies.containsAll(listOf("network_session=abc", "network_extra=1")))
  }

  @Test
  fun echoesTextAndBinaryOverAWebSocketAndClosesWithCodeAndReason() {
    var serverClose: String? = null
    // The upgrade response accepts the 'chat' protocol; the server listener sends every text and
    // binary message back and answers a close with the same code and reason.
    api.enqueue(MockResponse().setHeader("Sec-WebSocket-Protocol", "chat").withWebSocketUpgrade(object : WebSocketListener() {
      override fun onMessage(webSocket: WebSocket, text: String) {
        webSocket.send(text)
      }

      override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        webSocket.send(bytes)
      }

      override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        serverClose = "$code $reason"
        webSocket.close(code, reason)
      }
    }))
    // Turns the http url into a ws url for the same server.
    val url = api.url("/").toString().replace("http", "ws")

    // Sends text, a three-byte buffer and a two-byte view, expecting echoes "hello", "1,2,3" and
    // "4,5"; after the third echo it closes with code 4000 and reason 'done'.
    val output = run("""
      bridge.create('ws', 'tabris.WebSocket', {url: '$url', protocol: ['chat']});
      tabris.on('ws', 'open', function(e) {
        log('open ' + e.protocol + ' ' + bridge.get('ws', 'bufferedAmount'));
        bridge.call('ws', 'send', {data: 'hello'});
        bridge.call('ws', 'send', {data: new Uint8Array([1, 2, 3]).buffer});
        bridge.call('ws', 'send', {data: new Uint8Array(new Uint8Array([9, 4, 5, 9]).buffer, 1, 2)});
      });
      var count = 0;
      tabris.on('ws', 'message', function(e) {
        log('message ' + (typeof e.data === 'string' ? e.data : bytes(e.data)));
        if (++count === 3) bridge.call('ws', 'close', {code: 4000, reason: 'done'});
      });
      tabris.on('ws', 'close', function(e) { log('close ' + e.code + ' ' + e.reason + ' ' + e.wasClean); });
    """, "close")

    // Nothing is queued yet when 'open' fires, so bufferedAmount is 0.
    assertEquals("open chat 0", output.first())
    // The three echoes are compared as a set, since their order is not fixed.
    assertEquals(setOf("message hello", "message 1,2,3", "message 4,5"), output.subList(1, 4).toSet())
    // The close is reported once, as clean, with the code and reason sent.
    assertEquals(listOf("close 4000 done true"), output.drop(4))
    assertEquals("4000 done", serverClose)
    // The upgrade request carried the requested protocol.
    assertEquals("chat", api.takeRequest().getHeader("Sec-WebSocket-Protocol"))
  }

  @Test
  fun setsAndReadsWebViewCookies() {
    // A cookie set through the WebView store must be readable from it.
    val output = run("""
      bridge.create('cookies', 'tabris.WebViewCookieStore', {});
      bridge.call('cookies', 'setCookie', {url: 'https://example.com/', cookie: 'theme=dark'});
      log('cookies ' + bridge.call('cookies', 'getCookies', {url: 'https://example.com/'}));
    """, "cookies")

    assertEquals(listOf("cookies theme=dark"), output)
    // The same cookie must appear in the platform CookieManager.
    assertEquals("theme=dark", CookieManager.getInstance().getCookie("https://example.com/"))
  }

  @Test
  fun reportsRefusedConnectionsTimeoutsAndAbortsOnce() {
    // The server accepts connections but never answers, so 'aborted' can only end through abort
    // and 'timeout' only through its 300 ms timeout.
    serve { MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE) }
    val url = api.url("/").toString()
    // Binds a free port and closes it at once, leaving a port with no listener for the refused
    // request and WebSocket.
    val closedPort = ServerSocket(0).use { it.localPort }

    val output = run("""
      ['aborted', 'refused', 'timeout'].forEach(function(id) {
        bridge.create(id, 'tabris.HttpRequest', {});
        tabris.on(id, 'stateChanged', function(e) { log(id + ' ' + e.state); });
      });
      bridge.call('aborted', 'send', {method: 'GET', url: '$url'});
      bridge.call('aborted', 'abort', {});
      bridge.call('refused', 'send', {method: 'GET', url: 'http://127.0.0.1:$closedPort/'});
      bridge.call('timeout', 'send', {method: 'GET', url: '$url', timeout: 300});
      bridge.create('ws', 'tabris.WebSocket', {url: 'ws://127.0.0.1:$closedPort/', protocol: []});
      tabris.on('ws', 'error', function(e) { log('ws error ' + typeof e.data); });
      tabris.on('ws', 'close', function(e) { log('ws close ' + e.code + ' ' + e.wasClean); });
    """, "timeout", "ws close")

    // Each request must report exactly one state: no 'error' follows the abort, and each failure
    // is reported once.
    assertEquals(listOf("aborted aborted"), output.filter { it.startsWith("aborted") })
    assertEquals(listOf("refused error"), output.filter { it.startsWith("refused") })
    assertEquals(listOf("timeout timeout"), output.filter { it.startsWith("timeout") })
    // A WebSocket that cannot connect reports an error with string data, then a close with code
    // 1006 that is not clean.
    assertEquals(listOf("ws error string", "ws close 1006 false"), output.filter { it.startsWith("ws") })
  }
}
