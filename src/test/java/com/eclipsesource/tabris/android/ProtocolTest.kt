/*
 * Drives the JS-to-native bridge end to end. Each test registers a small script with TestServer,
 * boots MainActivity on its URL with launch, and pumps the main looper until a console condition
 * holds. It then asserts on the "LEVEL text" lines from consoleOutput. The scripts create, set,
 * get, call, listen to and destroy TextEncoder and App objects, so the checks cover return values,
 * events sent back to JS, warnings and activity effects.
 */
package com.eclipsesource.tabris.android

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProtocolTest {

  /**
   * JUnit creates one instance per test method, so each test gets its own server and sees only the
   * apps it registers itself.
   */
  private val server = TestServer()

  @After
  fun tearDown() = server.close()

  @Test
  fun drivesATextEncoderThroughTheProtocol() {
    // The wait condition is four console lines, one per console.print that the script is expected
    // to reach, including the one inside the result listener.
    val controller = launch(server.app("protocol", """
      var bridge = tabris.nativeBridge;
      function bytes(buffer) { return Array.prototype.join.call(new Uint8Array(buffer)); }
      bridge.flush([['create', 'enc', 'tabris.TextEncoder', {}]]);
      bridge.set('enc', {unknown: 1});
      console.print('log', 'get ' + bridge.get('enc', 'unknown'));
      console.print('log', 'sync ' + bytes(bridge.call('enc', 'encodeSync', {text: 'hé', encoding: 'utf-8'})));
      tabris.on('enc', 'result', function(event) {
        console.print('log', 'result ' + bytes(event.data));
        return true;
      });
      bridge.call('enc', 'encode', {text: 'ab', encoding: 'utf-16be'});
      bridge.destroy('enc');
      console.print('log', 'destroyed ' + bridge.call('enc', 'encodeSync', {text: 'x'}));
    """)) { consoleOutput().size == 4 }

    // 'hé' in UTF-8 is 104 for h and 195,169 for é, while 'ab' in UTF-16BE is 0,97,0,98. The
    // unknown property reads back as null, and so does a sync call on the destroyed id.
    assertEquals(listOf("LOG get null", "LOG sync 104,195,169", "LOG result 0,97,0,98", "LOG destroyed null"), consoleOutput())
    // Only the $tabris object is left in the registry, which shows that destroy removed 'enc'.
    assertEquals(setOf("\$tabris"), scopeOf(controller).objectRegistry.registryById.keys)
  }

  @Test
  fun sendsNoEventsThatJsDoesNotListenTo() {
    // The listener is removed before encode is called, so the wait ends on the first line, which
    // is expected to be 'done'.
    launch(server.app("quiet", """
      var bridge = tabris.nativeBridge;
      bridge.create('enc', 'tabris.TextEncoder', {});
      tabris.on('enc', 'result', function() { console.print('log', 'heard'); });
      tabris.off('enc', 'result');
      bridge.call('enc', 'encode', {text: 'ab', encoding: 'utf-8'});
      console.print('log', 'done');
    """)) { consoleOutput().isNotEmpty() }

    assertEquals(listOf("LOG done"), consoleOutput())
  }

  @Test
  fun warnsAboutAnOperationThatFails() {
    // encodeSync is called without text, and the test expects that failure to come back as a
    // console warning rather than an exception.
    launch(server.app("failing", """
      tabris.nativeBridge.create('enc', 'tabris.TextEncoder', {});
      tabris.nativeBridge.call('enc', 'encodeSync', {});
    """)) { consoleOutput().isNotEmpty() }

    // The actual line is passed as the assertion message, so a mismatch shows what was logged.
    assertTrue(consoleOutput().single(), consoleOutput().single().startsWith("WARN Could not process 'call' for method 'encodeSync"))
  }

  @Test
  fun loadAndExecuteWithoutModuleNameRunsAPlainScript() {
    // The null module name makes lib.js run as a plain script, served as an extra file of the same
    // app, so its global libValue is visible afterwards and loadError is false.
    launch(server.app("plain", """
      var result = tabris.nativeBridge.loadAndExecute('lib.js', null, null);
      console.print('log', result.loadError + ' ' + libValue);
    """, "lib.js" to "var libValue = 42;")) { consoleOutput().isNotEmpty() }

    assertEquals(listOf("LOG false 42"), consoleOutput())
  }

  @Test
  fun closeFinishesTheActivity() {
    // Closing prints nothing, so the wait watches the activity itself until it reports finishing.
    val controller = launch(server.app("closing", "tabris.nativeBridge.create('app', 'tabris.App', {}); tabris.nativeBridge.call('app', 'close', {});")) {
      it.get().isFinishing
    }

    assertTrue(controller.get().isFinishing)
  }

  @Test
  fun reloadLaunchesTheGivenApp() {
    // The second app is registered on the same server first, so that its URL can be embedded as
    // the reload target of the first app.
    val next = server.app("next", "console.print('log', 'next app');")
    launch(server.app("first", "tabris.nativeBridge.create('app', 'tabris.App', {}); tabris.nativeBridge.call('app', 'reload', {url: '$next'});")) {
      consoleOutput().isNotEmpty()
    }

    // The first app prints nothing, so the single line can only come from the reloaded app.
    assertEquals(listOf("LOG next app"), consoleOutput())
  }
}
