/*
 * Runs small JS apps from a TestServer against the store, crypto, text decoding, text measuring
 * and worker native objects, then checks what they print. run puts a short bridge alias in front
 * of each script, launches it, waits until enough console lines exist and returns all of them. The
 * devicekeystore AndroidKeyStoreProvider is installed before every test, and the server is closed
 * after each one.
 */
package com.eclipsesource.tabris.android

import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * ClientStore, SecureStore, Crypto, Pbkdf2, TextDecoder, SizeMeasurement and Worker, driven by an
 * app's JS.
 */
@RunWith(RobolectricTestRunner::class)
class DataTest {

  private val server = TestServer()

  @Before
  fun installKeyStore() = devicekeystore.AndroidKeyStoreProvider.install()

  @After
  fun tearDown() = server.close()

  /**
   * lines is the number of console lines to wait for, and the launch predicate is polled until at
   * least that many exist. A count set too low lets assertions run before later output arrives.
   * files are passed to server.app together with the script.
   */
  private fun run(script: String, lines: Int, vararg files: Pair<String, String>): List<String> {
    launch(server.app("data", "var b = tabris.nativeBridge;\n$script", *files)) { consoleOutput().size >= lines }
    return consoleOutput()
  }

  @Test
  fun keepsStoredValuesAcrossARelaunchAndEncryptsTheSecureOnes() {
    // The app runs twice. The first run finds no visits, stores both values and reloads. The
    // second run sees visits, then prints the keys with their value, the secure item, and that
    // item again after removal, which gives the three awaited lines.
    val output = run("""
      b.create('app', 'tabris.App', {});
      b.create('store', 'tabris.ClientStore', {});
      b.create('secure', 'tabris.SecureStore', {});
      if (b.call('store', 'getItem', {key: 'visits'}) === null) {
        b.call('store', 'setItem', {key: 'visits', value: '1'});
        b.call('secure', 'setItem', {key: 'pin', value: 'secret 1234'});
        b.call('app', 'reload', {});
      } else {
        console.print('log', b.call('store', 'keys', {}) + ' ' + b.call('store', 'getItem', {key: 'visits'}));
        console.print('log', b.call('secure', 'getItem', {key: 'pin'}));
        b.call('secure', 'removeItem', {key: 'pin'});
        console.print('log', b.call('secure', 'getItem', {key: 'pin'}));
      }
    """, 3)

    // After removeItem, the secure preferences file must hold no entries at all.
    assertEquals(listOf("LOG visits 1", "LOG secret 1234", "LOG null"), output)
    val secure = RuntimeEnvironment.getApplication().getSharedPreferences(".tabris-android-secure-store", Context.MODE_PRIVATE)
    assertTrue(secure.all.isEmpty())
  }

  @Test
  fun storesSecureValuesOnlyEncrypted() {
    run("""
      b.create('secure', 'tabris.SecureStore', {});
      b.call('secure', 'setItem', {key: 'pin', value: 'secret 1234'});
      console.print('log', 'stored');
    """, 1)

    val stored = RuntimeEnvironment.getApplication()
        .getSharedPreferences(".tabris-android-secure-store", Context.MODE_PRIVATE).getString("pin", null)!!
    // The value saved under pin must not contain the plain text, so the store keeps an encoded
    // form rather than the input.
    assertFalse(stored.contains("secret"))
  }

  @Test
  fun digestsDerivesAndDecodes() {
    // hex pads each byte by adding 0x100 and dropping the first digit, so 10 becomes 10a and then
    // 0a. bytes maps each character to its char code, which fits only single-byte text. The third
    // deriveBits call checks that an empty password is accepted. The view decode covers offset 1,
    // length 2 of a four-byte buffer, so only the middle two bytes count.
    val output = run("""
      function hex(buffer) {
        return Array.prototype.map.call(new Uint8Array(buffer), function(x) { return (x + 0x100).toString(16).slice(1); }).join('');
      }
      function bytes(text) { return new Uint8Array(text.split('').map(function(c) { return c.charCodeAt(0); })).buffer; }
      b.create('crypto', 'tabris.Crypto', {});
      b.call('crypto', 'subtleDigest', {algorithm: 'SHA-256', data: bytes('abc'),
        onSuccess: function(result) { console.print('log', 'digest ' + hex(result)); },
        onError: function(error) { console.print('error', error); }});
      b.create('pbkdf2', 'tabris.Pbkdf2', {});
      b.call('pbkdf2', 'deriveBits', {password: bytes('password'), salt: bytes('salt'), iterations: 2, hash: 'SHA-1', length: 160,
        onSuccess: function(result) { console.print('log', 'pbkdf2 ' + hex(result)); },
        onError: function(error) { console.print('error', error); }});
      b.call('pbkdf2', 'deriveBits', {password: bytes(''), salt: bytes('salt'), iterations: 1, hash: 'SHA-256', length: 256,
        onSuccess: function(result) { console.print('log', 'empty password ' + hex(result)); },
        onError: function(error) { console.print('error', error); }});
      b.create('decoder', 'tabris.TextDecoder', {});
      console.print('log', 'decoded ' + b.call('decoder', 'decodeSync', {data: new Uint8Array([0xEF, 0xBB, 0xBF, 0x68, 0xC3, 0xA9]).buffer}));
      console.print('log', 'view ' + b.call('decoder', 'decodeSync', {data: new Uint8Array(new Uint8Array([0x61, 0x62, 0x63, 0x64]).buffer, 1, 2)}));
    """, 5)

    // The lines are compared as a set, so the order of the callback results and the synchronous
    // decode lines does not matter.
    assertEquals(setOf(
        "LOG decoded hé",
        "LOG view bc",
        "LOG digest ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
        // RFC 6070, test case 2
        "LOG pbkdf2 ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957",
        "LOG empty password f135c27993baf98773c5cdb40a5706ce6a345cde61b000a67858650cd6a324d7"
    ), output.toSet())
  }

  @Test
  fun reportsUnknownHashesAndEncodings() {
    // An unsupported hash is reported through onError with a message. An unknown encoding instead
    // raises an error event on the decoder object.
    val output = run("""
      b.create('pbkdf2', 'tabris.Pbkdf2', {});
      b.call('pbkdf2', 'deriveBits', {password: new ArrayBuffer(4), salt: new ArrayBuffer(4), iterations: 1, hash: 'MD5', length: 128,
        onSuccess: function() { console.print('log', 'derived'); },
        onError: function(error) { console.print('log', error); }});
      b.create('decoder', 'tabris.TextDecoder', {});
      tabris.on('decoder', 'error', function() { console.print('log', 'decoder error'); });
      b.call('decoder', 'decode', {data: new ArrayBuffer(2), encoding: 'no-such-encoding'});
    """, 2)

    assertEquals(setOf("LOG Hash algorithm 'MD5' is not supported", "LOG decoder error"), output.toSet())
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun measuresTexts() {
    // Native graphics mode makes measuring use real font metrics.
    val output = run("""
      b.create('measure', 'tabris.SizeMeasurement', {});
      var sizes = b.call('measure', 'measureTexts', {configs: [
        {text: 'Hello', font: {size: 16}},
        {text: 'Hello, wide world', font: {size: 16}},
        {text: 'Hello, wide world', font: {size: 16}, maxWidth: 60}
      ]});
      console.print('log', JSON.stringify(sizes));
    """, 1)

    // Reads the width and height pairs in config order. The longer text must be wider. With
    // maxWidth 60 it must stay within 60 and grow taller than the unwrapped measurement, which
    // shows it wraps.
    val sizes = Regex("\"width\":([0-9.]+),\"height\":([0-9.]+)").findAll(output.single())
        .map { it.groupValues[1].toFloat() to it.groupValues[2].toFloat() }.toList()
    assertTrue(output.single(), sizes[1].first > sizes[0].first)
    assertTrue(output.single(), sizes[2].first <= 60 && sizes[2].second > sizes[1].second)
  }

  @Test
  fun runsAWorkerThatAnswersUntilItIsTerminated() {
    // The worker echoes text and adds one to count. The parent prints the reply, terminates the
    // worker and posts again, and that last post must get no answer.
    val output = run("""
      b.create('worker', 'tabris.Worker', {scriptPath: 'worker.js'});
      tabris.on('worker', 'message', function(event) {
        console.print('log', 'parent got ' + JSON.stringify(event.data));
        b.call('worker', 'terminate', {});
        b.call('worker', 'postMessage', {message: 'after terminate'});
      });
      b.call('worker', 'postMessage', {message: {text: 'ping', count: 1}});
    """, 2, "worker.js" to """
      console.print('info', 'worker started');
      tabris.on('${'$'}tabris', 'message', function(event) {
        tabris.nativeBridge.call('${'$'}tabris', 'postMessage', {message: {echo: event.data.text, count: event.data.count + 1}});
      });
    """)
    // The pause and the always-true runUntil give a late reply to the post made after terminate a
    // chance to appear. The checks then require exactly two lines and no change since run
    // returned.
    Thread.sleep(500)
    runUntil { true }

    assertEquals(listOf("INFO worker started", "LOG parent got {\"echo\":\"ping\",\"count\":2}"), consoleOutput())
    assertEquals(output, consoleOutput())
  }

  @Test
  fun reportsAWorkerScriptThatThrows() {
    val output = run("""
      b.create('worker', 'tabris.Worker', {scriptPath: 'worker.js'});
      tabris.on('worker', 'error', function(event) { console.print('log', 'worker error: ' + event.message); });
    """, 1, "worker.js" to "throw new Error('broken worker');")

    // Only the prefix and the thrown text are checked, not the full wording of the error message.
    assertTrue(output.single(), output.single().startsWith("LOG worker error: ") && "broken worker" in output.single())
  }
}
