/*
 * Provides the harness shared by the Robolectric tests. TestServer answers HTTP requests from
 * registered app scripts and extra files, and launch builds MainActivity with an app URL as intent
 * data, then loops through runUntil until a condition holds. booted, scopeOf and consoleOutput
 * read the activity's TabrisFragment and the logged console. The usual order is app() to register,
 * launch() with the returned URL, then scopeOf or consoleOutput, and close() on the server when
 * done.
 */
package com.eclipsesource.tabris.android

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Log
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/**
 * Serves JS apps over http on loopback: the example's boot.js and, per app, a package.json and
 * the given main script.
 */
class TestServer : AutoCloseable {

  /**
   * Main scripts, keyed by app name.
   */
  private val apps = mutableMapOf<String, String>()
  /**
   * Extra files, keyed as "app/file", for example "plain/lib.js".
   */
  private val files = mutableMapOf<String, String>()
  private val server = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest): MockResponse {
        val path = requireNotNull(request.path)
        // For the path "/quiet/app.js", split gives "", "quiet" and "app.js", so index 1 is the
        // app name and file becomes "app.js".
        val app = path.split('/')[1]
        val file = path.removePrefix("/$app/")
        return when {
          // Unregistered app names get 404 before any file name is looked at.
          app !in apps -> MockResponse().setResponseCode(404)
          // Every app gets the same boot.js, read once from the bundled example assets.
          file == "node_modules/tabris/boot.js" -> MockResponse().setBody(bootJs)
          // The manifest always names app.js as main, which the next branch serves from the
          // registered script.
          file == "package.json" -> MockResponse().setBody("""{"main": "app.js"}""")
          file == "app.js" -> MockResponse().setBody(apps.getValue(app))
          "$app/$file" in files -> MockResponse().setBody(files.getValue("$app/$file"))
          else -> MockResponse().setResponseCode(404)
        }
      }
    }
    // The server is started while it is constructed, so app() can build URLs right away.
    start()
  }

  /**
   * Returns the base URL ending in "/name/". Registering a name again replaces its script, but
   * extra files from earlier calls stay in the map.
   */
  fun app(name: String, script: String, vararg otherFiles: Pair<String, String>): String {
    apps[name] = script
    otherFiles.forEach { (file, content) -> files["$name/$file"] = content }
    return server.url("/$name/").toString()
  }

  override fun close() = server.shutdown()

  companion object {
    // The text is read lazily from the application's assets the first time any test serves a
    // request, then reused.
    val bootJs: String by lazy {
      RuntimeEnvironment.getApplication().assets
          .open("example/node_modules/tabris/boot.js").bufferedReader().readText()
    }
  }
}

/**
 * Starts MainActivity for the app URI and runs the main looper until the condition holds.
 */
fun launch(uri: String?, until: (ActivityController<MainActivity>) -> Boolean = { booted(it) }): ActivityController<MainActivity> {
  val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
  // A null URI leaves the intent without data.
  uri?.let { intent.data = Uri.parse(it) }
  // setup() takes the activity through its lifecycle up to visible before the looper is pumped for
  // the condition.
  return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controller ->
    runUntil { until(controller) }
  }
}

/**
 * The app counts as booted once any TabrisFragment has a non-null scope.
 */
fun booted(controller: ActivityController<MainActivity>) =
    controller.get().supportFragmentManager.fragments.filterIsInstance<TabrisFragment>().any { it.scope != null }

/**
 * Throws if there is no TabrisFragment or its scope is still null, so call it only after booting.
 */
fun scopeOf(controller: ActivityController<MainActivity>) =
    controller.get().supportFragmentManager.fragments.filterIsInstance<TabrisFragment>().first().scope!!

/**
 * Each round advances the main looper by 10 ms of virtual time, checks the condition, then sleeps
 * 10 ms of real time so that work from other threads, such as HTTP responses, can arrive. The
 * condition is checked at least once, and the timeout is wall-clock time that fails with an
 * IllegalStateException listing the console output.
 */
fun runUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
  val end = System.currentTimeMillis() + timeoutMillis
  while (true) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    if (condition()) return
    check(System.currentTimeMillis() < end) { "Timed out; console: ${consoleOutput()}" }
    Thread.sleep(10)
  }
}

/**
 * What the app printed to the console, as "LEVEL text" lines.
 */
fun consoleOutput(): List<String> = ShadowLog.getLogsForTag(MainActivity.CONSOLE_TAG).map {
  "${levelNames[it.type]} ${it.msg}"
}

/**
 * VERBOSE maps to "LOG", which is how console.print('log', ...) lines appear. A log type that is
 * not in the map gives a "null" prefix.
 */
private val levelNames = mapOf(Log.VERBOSE to "LOG", Log.DEBUG to "DEBUG", Log.INFO to "INFO", Log.WARN to "WARN", Log.ERROR to "ERROR")
