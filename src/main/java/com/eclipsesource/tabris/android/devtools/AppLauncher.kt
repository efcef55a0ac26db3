/*
 * Turns a typed app address into a launch or an error message. launchApp strips whitespace, adds a
 * scheme and a package.json path, normalizes the result, and then checks that the app exists:
 * through the app assets or the file system for file URIs, or with an HTTP HEAD request otherwise.
 * A successful check goes to performLaunch, which records the address in the history and closes
 * the scope with a launch action. Failures go to launchFailed, which shows a snackbar. HTTP
 * results arrive on an OkHttp thread and are posted to the scope handler before either step runs.
 */
package com.eclipsesource.tabris.android.devtools

import android.net.Uri
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.SubsequentAction
import com.eclipsesource.tabris.android.internal.ktx.exists
import java.io.File
import java.io.IOException
import java.net.URI
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response

class AppLauncher(private val scope: ActivityScope) {

    private val supportedSchemes = listOf("file://", "http://", "https://")

    /**
     * Notified with onStart when launchApp begins and with onEnd from performLaunch or
     * launchFailed.
     */
    var launchListener: LaunchListener? = null

    fun launchApp(uri: String) {
        try {
            launchListener?.onStart()
            val parsedUri = uri
                .removeWhiteSpaces()
                .ensureScheme()
                .let { Uri.parse(it) }
                .ensurePackageJsonSuffix()
            // Normalizing removes "." and ".." segments, so "/app/../package.json" becomes
            // "/package.json" before the scheme is checked.
            val normalizedUri = URI(parsedUri.toString()).normalize()
            if (normalizedUri.scheme == "file") {
                launchFile(normalizedUri.toString())
            } else {
                launchHttp(normalizedUri.toString())
            }
        } catch (ex: Exception) {
            // Parsing errors from any step above end here, including URISyntaxException and errors
            // thrown by launchFile.
            launchFailed(ex.message.toString())
        }
    }

    /**
     * Removes all whitespace, inner spaces included, so "local host" becomes "localhost".
     */
    private fun String.removeWhiteSpaces() = trim().replace("\\s+".toRegex(), "")

    private fun String.ensureScheme() = if (startsWithAny(supportedSchemes)) this else "http://$this"

    private fun String.startsWithAny(prefixes: List<String>) = prefixes.any { startsWith(it) }

    private fun Uri.ensurePackageJsonSuffix() =
        if (lastPathSegment == "package.json") this
        else buildUpon().appendPath("package.json").build()

    private fun launchFile(uri: String) {
        val assets = scope.context.assets
        when {
            // The assets are checked first; File(URI) is reached only when no asset matches, and
            // any exception it throws is caught in launchApp.
            assets.exists(uri) || File(URI(uri)).exists() -> performLaunch(uri)
            else -> launchFailed("No app found at $uri")
        }
    }

    private fun launchHttp(uri: String) {
        try {
            val url = uri.toHttpUrl()
            // Builds a copy of the shared client so that the connect timeout, read from resources
            // in milliseconds, applies only to this request; HEAD fetches no body.
            scope.httpClient.okHttpClient.newBuilder()
                .connectTimeout(
                    scope.context.resources.getInteger(R.integer.devtools_connection_timeout).toLong(),
                    TimeUnit.MILLISECONDS,
                )
                .build()
                .newCall(Request.Builder().head().url(url).build())
                .enqueue(RequestCallback(url))
        } catch (e: IllegalArgumentException) {
            // toHttpUrl throws IllegalArgumentException for an address it cannot parse as HTTP or
            // HTTPS.
            launchFailed(e.message ?: "Url is incorrectly formatted.")
        }
    }

    internal fun performLaunch(uri: String) {
        // Remember the app location at the top of the ten most recent distinct entries
        with(Preferences(scope.context)) {
            val history = connectionHistory.toMutableList()
            history.add(0, uri.removeSuffix("/package.json").trimEnd('/'))
            // distinct keeps the first occurrence, so an address that was used again moves to the
            // front and its older copy is dropped.
            connectionHistory = history.distinct().take(10)
        }
        launchListener?.onEnd()
        // The launch action gets the full URI, package.json included, not the shortened history
        // entry.
        scope.close(SubsequentAction.Launch(uri))
    }

    internal fun launchFailed(message: String) {
        launchListener?.onEnd()
        showSnackbar(scope, message)
    }

    /**
     * Handles the HEAD result for url; both callbacks run on an OkHttp thread.
     */
    inner class RequestCallback(val url: HttpUrl) : Callback {
        override fun onResponse(call: Call, response: Response) {
            // Only the fact that the server answered is used, so the response is closed at once to
            // free its connection.
            response.close()
            // Posting moves the work to the handler's thread; if the bridge has shut down
            // meanwhile, nothing runs and onEnd is not called. Errors are logged rather than
            // thrown into the handler.
            scope.handler.post {
                try {
                    if (!scope.bridge.shutdown) {
                        performLaunch(url.toString())
                    }
                } catch (e: Throwable) {
                    scope.log.error(e)
                }
            }
        }

        override fun onFailure(call: Call, e: IOException) {
            scope.handler.post {
                try {
                    if (!scope.bridge.shutdown) {
                        launchFailed(e.message ?: "Could not connect to ${call.request().url}")
                    }
                } catch (e: Throwable) {
                    scope.log.error(e)
                }
            }
        }
    }

    interface LaunchListener {
        fun onStart()
        fun onEnd()
    }
}
