/*
 * Checks core runtime rules one at a time: the order and stopping of key-down dispatch in Events,
 * listeners that remove themselves during a notification, replaceOrAdd on property lists,
 * destroying an object through the bridge, the shared persistent cookie store, and
 * ListenerRegistry.unregister. Only the destruction test launches an app from the local
 * TestServer, and tearDown closes the server after each test.
 */
package com.eclipsesource.tabris.android

import android.content.Intent
import android.view.KeyEvent
import com.eclipsesource.tabris.android.internal.http.PersistentCookieStore
import com.eclipsesource.tabris.android.internal.nativeobject.textencoder.TextEncoder
import java.net.HttpCookie
import java.net.URI
import kotlinx.coroutines.isActive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

  private val server = TestServer()

  @After
  fun tearDown() = server.close()

  /**
   * Adds its priority name to the shared calls list and returns consume, so a test sees both the
   * call order and where dispatch stopped.
   */
  private class KeyListener(override val keyDownPriority: Events.KeyDownListener.Priority, val consume: Boolean, val calls: MutableList<String>) : Events.KeyDownListener {
    override fun onKeyDown(keyEvent: KeyEvent): Boolean {
      calls += keyDownPriority.name
      return consume
    }
  }

  @Test
  fun keyDownGoesToTheHighestPriorityFirstAndStopsWhenConsumed() {
    val events = Events()
    val calls = mutableListOf<String>()
    events.addKeyDownListener(KeyListener(Events.KeyDownListener.Priority.NORMAL, false, calls))
    events.addKeyDownListener(KeyListener(Events.KeyDownListener.Priority.HIGH, true, calls))
    events.addKeyDownListener(KeyListener(Events.KeyDownListener.Priority.VERY_HIGH, false, calls))

    // The listeners were added lowest priority first. The result VERY_HIGH then HIGH shows that
    // dispatch follows priority and stops at HIGH, which returns true, so NORMAL never runs.
    assertTrue(events.notifyKeyDownEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
    assertEquals(listOf("VERY_HIGH", "HIGH"), calls)
  }

  @Test
  fun listenersMayRemoveThemselvesWhileNotified() {
    val events = Events()
    val results = mutableListOf<Int>()
    repeat(2) {
      events.addActivityResultListener(object : Events.ActivityResultListener {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
          results += requestCode
          // Each listener removes itself during the first notification without disturbing the
          // other one. Both see request 7 and none is left for request 8.
          events.removeActivityResultListener(this)
        }
      })
    }

    events.notifyActivityResult(7, 0, null)
    events.notifyActivityResult(8, 0, null)

    assertEquals(listOf(7, 7), results)
  }

  @Test
  fun replaceOrAddReplacesByNameInPlaceOrAppends() {
    val a = StringProperty<Any>("a")
    val b = StringProperty<Any>("b")
    val newA = IntProperty<Any>("a")

    // newA has the name a but a different property type, so it takes a's slot at index 0. c
    // matches no name, so the top-level form appends it.
    assertEquals(listOf(newA, b), listOf(a, b).replaceOrAdd(newA))
    assertEquals(listOf(a, b, IntProperty<Any>("c")).map { it.name }, replaceOrAdd(listOf(a, b), IntProperty<Any>("c")).map { it.name })
  }

  @Test
  fun destroyingAnObjectCancelsItsCoroutineScopeAndForgetsIt() {
    val scope = scopeOf(launch(server.app("registry", "tabris.nativeBridge.create('enc', 'tabris.TextEncoder', {});")))
    val encoder = scope.objectRegistry.registryById.getValue("enc").nativeObject as TextEncoder
    val coroutineScope = scope.coroutineScope(encoder)!!

    // Destroying the object must cancel its coroutine scope and drop both its remote object and
    // its registry entry.
    scope.bridge.destroy(encoder)

    assertFalse(coroutineScope.isActive)
    assertNull(scope.remoteObject(encoder))
    assertNull(scope.objectRegistry.findAny<TextEncoder>("enc"))
  }

  @Test
  fun cookiesAreSharedByEveryStoreAndPersisted() {
    val context = RuntimeEnvironment.getApplication()
    val uri = URI("http://cookies.test/")
    // A cookie added through one store instance is read back through a fresh instance. The raw
    // preferences file holds it in header form, including its path.
    PersistentCookieStore(context).add(uri, HttpCookie.parse("Set-Cookie: session=42; Path=/").single())

    assertEquals(listOf("session=42"), PersistentCookieStore(context)[uri].map { "${it.name}=${it.value}" })
    assertEquals(listOf("session=42; Path=/"), context.getSharedPreferences(".tabris-android-cookies", 0).all.values.toList())
  }

  @Test
  fun listenerRegistryUnregistersTheFirstListenerOfAType() {
    val registry = ListenerRegistry()
    registry.register("id", "text")
    registry.register("id", 1)

    // unregister<Int> removes only the Int registered under the id. A second call finds no Int and
    // returns null, and the String stays registered.
    assertEquals(1, registry.unregister<Int>("id"))
    assertNull(registry.unregister<Int>("id"))
    assertEquals(setOf("text"), registry.registry["id"])
  }
}
