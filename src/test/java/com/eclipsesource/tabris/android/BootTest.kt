/*
 * Boots the activity from the bundled assets, from the plain HTTP test server, and from a local
 * HTTPS server while cleartext traffic is forbidden, then compares the console lines the booted JS
 * prints. Each test launches, waits on a condition over the console output or the log, and only
 * then asserts, so that condition decides when a boot counts as finished. The HTTPS test builds
 * its own server and restores every global setting it changes in a finally block. The last test
 * calls ActivityScope.boot directly with a fake inspector, so it can choose when a debugger
 * attaches and count the boots.
 */
package com.eclipsesource.tabris.android

import android.net.Uri
import android.os.Looper
import android.security.NetworkSecurityPolicy
import androidx.appcompat.app.AlertDialog
import com.eclipsesource.tabris.android.boot.BootScript
import com.eclipsesource.tabris.android.devtools.Preferences
import com.eclipsesource.tabris.android.internal.TabrisInspector
import java.io.File
import java.security.KeyStore
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BootTest {

  /**
   * JUnit creates a new instance for each test, so each test gets its own server, which tearDown
   * closes.
   */
  private val server = TestServer()

  @After
  fun tearDown() = server.close()

  @Test
  fun bootsTheExampleFromTheAssets() {
    // With null as the URL the example app is expected; the wait is for two lines because the
    // assertion below compares the first two.
    launch(null) { consoleOutput().size >= 2 }

    assertEquals(listOf("LOG Hello from the example app", "INFO encodeSync(\"Tabris\") gave 6 bytes"), consoleOutput().take(2))
  }

  @Test
  fun bootsAnAppOverHttp() {
    launch(server.app("web", "console.print('log', 'served ' + typeof tabris.nativeBridge.create);")) { consoleOutput().isNotEmpty() }

    assertEquals(listOf("LOG served function"), consoleOutput())
  }

  @Test
  fun bootsAnAppOverHttpsWhereCleartextIsForbidden() {
    val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build()
    val trustStore = File.createTempFile("trusted", ".p12").apply { deleteOnExit() }
    trustStore.outputStream().use {
      // load(null, null) makes an empty key store, which is required before setCertificateEntry;
      // only the public certificate is stored, enough for the client to accept the server.
      KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("app", certificate.certificate) }.store(it, "secret".toCharArray())
    }
    val https = MockWebServer().apply {
      // The false argument turns off proxy tunnelling, so the server answers HTTPS requests
      // directly.
      useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
      dispatcher = object : Dispatcher() {
        // The server answers only the three paths a boot asks for: the boot script, a package.json
        // naming app.js as main, and the app itself; every other path gets 404.
        override fun dispatch(request: RecordedRequest) = when (request.path) {
          "/node_modules/tabris/boot.js" -> MockResponse().setBody(TestServer.bootJs)
          "/package.json" -> MockResponse().setBody("""{"main": "app.js"}""")
          "/app.js" -> MockResponse().setBody("console.print('log', 'served securely');")
          else -> MockResponse().setResponseCode(404)
        }
      }
    }
    // The properties are set before launch so that the boot's connection already uses this key
    // store file.
    System.setProperty("javax.net.ssl.trustStore", trustStore.path)
    System.setProperty("javax.net.ssl.trustStorePassword", "secret")
    // With cleartext forbidden, the boot can succeed only over HTTPS; the finally block puts this
    // and both properties back so later tests see the defaults.
    NetworkSecurityPolicy.getInstance().setCleartextTrafficPermitted(false)
    try {
      launch(https.url("/").toString()) { consoleOutput().isNotEmpty() }

      assertEquals(listOf("LOG served securely"), consoleOutput())
    } finally {
      NetworkSecurityPolicy.getInstance().setCleartextTrafficPermitted(true)
      System.clearProperty("javax.net.ssl.trustStore")
      System.clearProperty("javax.net.ssl.trustStorePassword")
      https.shutdown()
    }
  }

  @Test
  fun printsEachConsoleLevel() {
    val levels = listOf("log", "info", "warn", "error", "debug")
    launch(server.app("levels", levels.joinToString("") { "console.print('$it', '$it text');" })) { consoleOutput().size == levels.size }

    assertEquals(levels.map { "${it.uppercase()} $it text" }, consoleOutput())
  }

  @Test
  fun reportsABootScriptThatThrowsAsAnError() {
    launch(server.app("throws", "throw new Error('broken app');")) { consoleOutput().isNotEmpty() }

    // The actual line is passed as the assertion message, so a failed match shows what was
    // printed.
    assertTrue(consoleOutput().single(), consoleOutput().single().matches(Regex("ERROR .*broken app.*")))
  }

  @Test
  fun showsTheLoadersFailureWhenThereIsNoBootScript() {
    // Rewriting the path makes every request miss, so there is no boot script; the wait is on an
    // error logged under the activity's tag, since no JS runs to print anything.
    val controller = launch(server.app("empty", "").replace("/empty/", "/missing/")) {
      ShadowLog.getLogsForTag(MainActivity.TAG).any { it.type == android.util.Log.ERROR }
    }

    val shown = arrayListOf<android.view.View>()
    // The flag matches views whose text contains the phrase, and exactly one of them must be on
    // screen.
    controller.get().window.decorView.findViewsWithText(shown, "Client Error", android.view.View.FIND_VIEWS_WITH_TEXT)
    assertEquals(1, shown.size)
  }

  @Test
  fun waitForDebuggerBootsOnceOnContinueThoughADebuggerAttachesLater() {
    val url = server.app("wait", "")
    // This launch only supplies an activity; its own boot of the empty app prints nothing that
    // could match the marker counted below.
    val activity = launch(url).get()
    // Makes the next boot wait for a debugger, which puts up the dialog clicked below.
    Preferences(activity).waitForDebugger = true
    // Receives the callback the fake inspector is given, so the test can fire a debugger
    // connection at a moment of its choosing.
    var debuggerConnected = {}
    val inspector = object : TabrisInspector {
      override fun onDebuggerConnected(action: () -> Unit) { debuggerConnected = action }
      override fun start(port: Int) {}
      override fun stop() {}
    }
    val scope = ActivityScope(activity, Uri.parse(url), devMode = true, inspector = inspector)
    val boots = mutableListOf<String?>()
    // Counts only the marker line, so any other console output leaves the count alone.
    scope.console.onLog { _, message -> if (message == "booted") boots += message }

    scope.boot(listOf(BootScript("boot.js", "console.print('log', 'booted');")))
    // Nothing has run yet because the boot is held until the dialog is answered.
    assertEquals(0, boots.size)
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    // Pressing the positive button starts the boot; the wait ends once the marker is printed.
    runUntil { boots.isNotEmpty() }
    // A debugger that attaches after continue must not start a second boot; idling the main looper
    // runs anything it posted before the count is checked.
    debuggerConnected()
    shadowOf(Looper.getMainLooper()).idle()

    assertEquals(1, boots.size)
  }
}
