/*
 * Robolectric tests that serve small JS apps from a TestServer and launch the activity on them.
 * Each script first creates the 'app' object of type tabris.App through the native bridge. The
 * tests wait on a condition passed to launch or runUntil, then compare the console lines, written
 * as "LEVEL text", with the expected output.
 */
package com.eclipsesource.tabris.android

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class AppTest {

  /**
   * One server per test instance, closed after each test.
   */
  private val server = TestServer()

  @After
  fun tearDown() = server.close()

  /**
   * Defines b as the native bridge and creates the object with id 'app' before the test's own
   * script runs.
   */
  private fun app(name: String, script: String) = server.app(name, "var b = tabris.nativeBridge; b.create('app', 'tabris.App', {});\n$script")

  @Test
  fun readsTheAppsPropertiesAndFiresATimer() {
    val url = app("props", """
      ['version', 'versionId', 'appId', 'debugBuild', 'resourceBaseUrl'].forEach(function(name) {
        console.print('log', name + '=' + b.get('app', name));
      });
      console.print('log', 'primary=' + b.get('app', 'defaultThemeColors').primary.length);
      b.call('app', 'startTimer', {id: 1, delay: 50, repeat: false, callback: function() { console.print('log', 'timer'); }});
    """)
    // Waits until the one-shot timer's callback has logged, so every property line has been
    // printed before it.
    launch(url) { "LOG timer" in consoleOutput() }

    // resourceBaseUrl is the served url without its trailing slash. primary=4 checks that the
    // default primary color is a four-element array.
    assertEquals(listOf("LOG version=1.0", "LOG versionId=1", "LOG appId=com.eclipsesource.tabris.android",
        "LOG debugBuild=false", "LOG resourceBaseUrl=${url.removeSuffix("/")}", "LOG primary=4", "LOG timer"), consoleOutput())
  }

  @Test
  fun aRepeatingTimerRunsUntilCancelledAndACancelledOneShotNeverFires() {
    // Timer 1 repeats every 10 ms, cancels itself on the third tick and starts one-shot timer 3.
    // Timer 2 is cancelled right after it starts.
    launch(app("timers", """
      var n = 0;
      b.call('app', 'startTimer', {id: 1, delay: 10, repeat: true, callback: function() {
        console.print('log', 'tick ' + (++n));
        if (n === 3) {
          b.call('app', 'cancelTimer', {id: 1});
          b.call('app', 'startTimer', {id: 3, delay: 40, repeat: false, callback: function() { console.print('log', 'done'); }});
        }
      }});
      b.call('app', 'startTimer', {id: 2, delay: 20, repeat: false, callback: function() { console.print('log', 'cancelled'); }});
      b.call('app', 'cancelTimer', {id: 2});
    """)) { "LOG done" in consoleOutput() }
    // Keeps running 300 ms after "done", so a fourth tick or the cancelled timer would appear in
    // the output if they still fired.
    val end = System.currentTimeMillis() + 300
    runUntil { System.currentTimeMillis() > end }

    assertEquals(listOf("LOG tick 1", "LOG tick 2", "LOG tick 3", "LOG done"), consoleOutput())
  }

  @Test
  fun reloadRelaunchesTheAppAndCloseFinishesTheActivity() {
    val second = app("second", "console.print('log', 'second'); b.call('app', 'close', {});")
    // The first app reloads with the second app's url, and the second closes the app, so the wait
    // ends once the activity is finishing.
    launch(app("first", "console.print('log', 'first'); b.call('app', 'reload', {url: '$second'});")) {
      it.get().isFinishing
    }

    assertEquals(listOf("LOG first", "LOG second"), consoleOutput())
  }

  @Test
  fun aBackKeyThatTheJsListenerConsumesIsKeptFromTheActivity() {
    // The JS listener returns true, which marks the back navigation as consumed.
    val controller = launch(app("back", "tabris.on('app', 'backNavigation', function() { console.print('log', 'back'); return true; });"))

    controller.get().onBackPressedDispatcher.onBackPressed()

    assertEquals(listOf("LOG back"), consoleOutput())
    // The back press was consumed, so the activity stays open.
    assertFalse(controller.get().isFinishing)
  }

  @Test
  fun sharesFilesThroughTheFileProviderAndReportsTheChosenTarget() {
    // The file's bytes come from a TextEncoder. The wait ends once an activity has been started
    // for a result.
    val controller = launch(app("share", """
      b.create('enc', 'tabris.TextEncoder', {});
      b.call('app', 'share', {
        data: {text: 'Look', files: [{name: 'a.txt', type: 'text/plain', data: b.call('enc', 'encodeSync', {text: 'shared', encoding: 'utf-8'})}]},
        onSuccess: function(target) { console.print('log', 'shared with ' + target); },
        onError: function(error) { console.print('error', error); }
      });
    """)) { shadowOf(it.get()).peekNextStartedActivityForResult() != null }
    val activity = controller.get()

    // The started intent carries the actual send intent in its EXTRA_INTENT extra.
    val send = shadowOf(activity).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
    // The intent is a SEND with any MIME type, the text, and a stream uri served by the app's file
    // provider.
    assertEquals(listOf(Intent.ACTION_SEND, "*/*", "Look", "com.eclipsesource.tabris.android.provider"),
        listOf(send.action, send.type, send.getStringExtra(Intent.EXTRA_TEXT), uri.authority))
    // Reading the uri back gives the encoded file content.
    assertEquals("shared", activity.contentResolver.openInputStream(uri)!!.bufferedReader().readText())

    val chosen = Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("org.example", "org.example.Send"))
    // Simulates the target being chosen: onActivityResult is called reflectively with RESULT_OK
    // and the chosen component.
    ReflectionHelpers.callInstanceMethod<Unit>(activity, "onActivityResult", ClassParameter.from(Int::class.java, 0xFF92),
        ClassParameter.from(Int::class.java, Activity.RESULT_OK), ClassParameter.from(Intent::class.java, chosen))
    runUntil { consoleOutput().isNotEmpty() }
    // The target reaches onSuccess as the flattened component, package/class.
    assertEquals(listOf("LOG shared with org.example/org.example.Send"), consoleOutput())
  }

  /**
   * Native graphics and a fixed mdpi screen make the view draw real pixels; at mdpi, the 120 by 40
   * dip text view is 120 by 40 px.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Config(qualifiers = "w360dp-h640dp-mdpi")
  fun capturesAViewAsPng() {
    // Capture runs from a 100 ms timer, after the text view has been added and laid out by
    // layoutData.
    launch(app("capture", """
      b.create('content', 'tabris.ContentView', {});
      b.create('text', 'tabris.TextView', {text: 'Captured'});
      b.set('content', {children: ['text']});
      b.set('text', {layoutData: {left: 0, top: 0, width: 120, height: 40}});
      b.call('app', 'startTimer', {id: 1, delay: 100, repeat: false, callback: function() {
        b.call('app', 'capture', {target: 'text',
          onSuccess: function(png) {
            var bytes = new Uint8Array(png);
            console.print('log', png.byteLength > 100 && String.fromCharCode(bytes[1], bytes[2], bytes[3]));
          },
          onError: function(error) { console.print('error', error); }
        });
      }});
    """)) { consoleOutput().isNotEmpty() }

    // Bytes 1 to 3 of a PNG signature spell "PNG". A result of 100 bytes or fewer would log false
    // instead.
    assertEquals(listOf("LOG PNG"), consoleOutput())
  }
}
