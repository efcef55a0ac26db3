/*
 * Tests TextInput, Picker, Input and InactivityTimer through the bridge. launchApp boots a script
 * that defines log, creates the native objects and prints 'ready'. The tests then act on the
 * native views directly or run more JS through js, and compare the console lines with the LOG
 * prefix removed. Virtual time is moved on with idle to drive the timer. launchApp must run first,
 * because native, textInput, js and touch all read the controller it sets.
 */
package com.eclipsesource.tabris.android

import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import com.eclipsesource.tabris.android.internal.nativeobject.picker.PickerLayout
import com.eclipsesource.tabris.android.internal.nativeobject.textinput.InputLayout
import com.eclipsesource.tabris.android.internal.nativeobject.textinput.TextInput
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class TextInputTest {

  private val server = TestServer()
  /**
   * Set by launchApp; reading it earlier throws UninitializedPropertyAccessException.
   */
  private lateinit var controller: ActivityController<MainActivity>

  @After
  fun tearDown() = server.close()

  /**
   * The wait ends on the first console line. That line is 'ready' unless the script logs earlier,
   * as the empty-text test does with '[]'.
   */
  private fun launchApp(name: String, script: String) {
    controller = launch(server.app(name, """
      function log(text) { console.print('log', text); }
      $script
      log('ready');
    """)) { consoleOutput().isNotEmpty() }
  }

  /**
   * getValue throws NoSuchElementException for an id that was never created or has been destroyed.
   */
  private fun native(id: String) = scopeOf(controller).objectRegistry.registryById.getValue(id).nativeObject

  /**
   * A TextInput is registered as an InputLayout that holds the edit view.
   */
  private fun textInput(id: String = "ti") = (native(id) as InputLayout).textInput

  /**
   * Runs JS straight in the bridge's V8, and the tests assert its effects on the next line without
   * waiting.
   */
  private fun js(script: String) = scopeOf(controller).bridge.v8.executeScript(script, "test")

  /** Types as the soft keyboard does, through the input connection. */
  private fun TextInput.type(text: String) = onCreateInputConnection(EditorInfo())!!.commitText(text, 1)

  /**
   * Only the "LOG " prefix is stripped; other levels keep theirs.
   */
  private fun logged() = consoleOutput().map { it.removePrefix("LOG ") }

  @Test
  fun typedTextIsSentAsInputAndReadBack() {
    launchApp("input", """
      tabris.nativeBridge.create('ti', 'tabris.TextInput', {message: 'Name'});
      tabris.on('ti', 'input', function(event) { log('input ' + event.text); });
    """)

    // commitText with 1 puts the cursor after the typed text, and the input event is logged before
    // the follow-up JS reads the property back.
    textInput().type("abc")
    js("console.print('log', 'text ' + tabris.nativeBridge.get('ti', 'text'));")

    assertEquals(listOf("ready", "input abc", "text abc"), logged())
  }

  @Test
  fun beforeTextChangeVetoedByTheListenerKeepsTheOldText() {
    // Returning true vetoes a change. In the script, 'c' is allowed, and both later edits contain
    // x, so they are rejected.
    launchApp("veto", """
      tabris.nativeBridge.create('ti', 'tabris.TextInput', {text: 'ab'});
      tabris.on('ti', 'beforeTextChange', function(event) {
        log(event.oldValue + '>' + event.newValue);
        return event.newValue.indexOf('x') >= 0;
      });
    """)

    textInput().type("c")
    textInput().type("x")
    // Selecting 1..3 covers "bc", so typing x over it proposes "ax", which is logged and then
    // vetoed.
    textInput().setSelection(1, 3)
    textInput().type("x")

    assertEquals("abc", textInput().text.toString())
    assertEquals(listOf("ready", "ab>abc", "abc>abcx", "abc>ax"), logged())
  }

  @Test
  fun enterKeyAndEditorActionSendAccept() {
    launchApp("accept", """
      tabris.nativeBridge.create('ti', 'tabris.TextInput', {text: 'go', enterKeyType: 'send'});
      tabris.on('ti', 'accept', function(event) { log('accept ' + event.text); });
    """)
    // Enter and the editor action each send accept, so two identical lines are expected.
    val input = textInput()

    // The Enter key is consumed and does not add a line break, as the unchanged "go" below
    // confirms.
    assertTrue(input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)))
    input.onEditorAction(EditorInfo.IME_ACTION_SEND)

    // enterKeyType 'send' shows up in the action bits of imeOptions.
    assertEquals(EditorInfo.IME_ACTION_SEND, input.imeOptions and EditorInfo.IME_MASK_ACTION)
    assertEquals("go", input.text.toString())
    assertEquals(listOf("ready", "accept go", "accept go"), logged())
  }

  @Test
  fun choosingAPickerItemSendsSelect() {
    launchApp("picker", """
      tabris.nativeBridge.create('content', 'tabris.ContentView', {});
      tabris.nativeBridge.create('p', 'tabris.Picker', {items: ['red', 'green', 'blue'], message: 'Color'});
      tabris.nativeBridge.set('content', {children: ['p']});
      tabris.on('p', 'select', function(event) { log('select ' + event.selectionIndex); });
    """)
    // A Picker is registered as a PickerLayout that holds the picker view.
    val picker = (native("p") as PickerLayout).picker

    // as the drop-down list does when an item is clicked
    picker.onItemClickListener.onItemClick(null, null, 2, 2L)
    // Clicked position 2 ('blue') must arrive both in the select event and as the selectionIndex
    // property.
    js("console.print('log', 'selectionIndex ' + tabris.nativeBridge.get('p', 'selectionIndex'));")

    assertEquals(listOf("ready", "select 2", "selectionIndex 2"), logged())
  }

  @Test
  fun inputForwardsTheTouchesOfTheActivity() {
    launchApp("touch", """
      tabris.nativeBridge.create('in', 'tabris.Input', {});
      tabris.on('in', 'touchStart', function(event) { log('start ' + event.touches[0].x + ',' + event.touches[0].y); });
      tabris.on('in', 'touchEnd', function(event) { log('end'); });
    """)

    // Coordinates are given in dip, and JS receives them back as 20,30.
    touch(MotionEvent.ACTION_DOWN, 20f, 30f)
    touch(MotionEvent.ACTION_UP, 20f, 30f)

    assertEquals(listOf("ready", "start 20,30", "end"), logged())
  }

  /**
   * Converts dip to pixels with the display density and sends the event to the activity rather
   * than to a view. Down and up share the current uptime as their times.
   */
  private fun touch(action: Int, xDip: Float, yDip: Float) {
    val density = controller.get().resources.displayMetrics.density
    val time = SystemClock.uptimeMillis()
    controller.get().dispatchTouchEvent(MotionEvent.obtain(time, time, action, xDip * density, yDip * density, 0))
  }

  @Test
  fun inactivityTimerFiresAfterItsDelayAndTouchesOrTypingRestartIt() {
    launchApp("timer", """
      tabris.nativeBridge.create('ti', 'tabris.TextInput', {});
      tabris.nativeBridge.create('timer', 'tabris.InactivityTimer', {delay: 1000});
      tabris.on('timer', 'timeout', function() { log('timeout'); });
      tabris.nativeBridge.call('timer', 'start', {});
    """)

    // The timer has a 1000 ms delay. The touch at 700 ms and the typing 700 ms later each restart
    // it. After another 700 ms, less than 1000 ms has passed since the last restart, so there is
    // no timeout yet.
    idle(700)
    touch(MotionEvent.ACTION_DOWN, 1f, 1f)
    idle(700)
    textInput().type("a")
    idle(700)
    assertEquals(listOf("ready"), logged())

    // 700 + 400 = 1100 ms since the typing restart, which is past the 1000 ms delay, so exactly
    // one timeout fires.
    idle(400)
    assertEquals(listOf("ready", "timeout"), logged())
  }

  /**
   * Runs the main looper's tasks that fall due within the given span of virtual time.
   */
  private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

  // Rules

  @Test
  fun maxCharsCutsTypedTextAndKeepsTheVetoFilter() {
    // maxChars 3 cuts "abcd" to "abc". After the limit rises to 5, the listener vetoes "x", and
    // "de" fits, giving "abcde".
    launchApp("max", """
      tabris.nativeBridge.create('ti', 'tabris.TextInput', {maxChars: 3});
      tabris.on('ti', 'beforeTextChange', function(event) { return event.newValue.indexOf('x') >= 0; });
    """)

    textInput().type("abcd")
    js("tabris.nativeBridge.set('ti', {maxChars: 5});")
    textInput().type("x")
    textInput().type("de")

    assertEquals("abcde", textInput().text.toString())
  }

  @Test
  fun passwordAndNumberTypesSetTheInputTypeAndMasking() {
    launchApp("types", """
      tabris.nativeBridge.create('pw', 'tabris.TextInput', {type: 'password'});
      tabris.nativeBridge.create('num', 'tabris.TextInput', {keyboard: 'number'});
    """)
    // 'password' sets the visible-password variation and masks through a
    // PasswordTransformationMethod. revealPassword clears that method, and the number keyboard
    // selects the number input class.
    val password = textInput("pw")

    assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType and InputType.TYPE_MASK_VARIATION)
    assertTrue(password.transformationMethod is PasswordTransformationMethod)
    js("tabris.nativeBridge.set('pw', {revealPassword: true});")
    assertNull(password.transformationMethod)
    assertEquals(InputType.TYPE_CLASS_NUMBER, textInput("num").inputType and InputType.TYPE_MASK_CLASS)
  }

  @Test
  fun changesMadeByCodeRaiseNoUserEventsKeepTheTextAndAreNoActivity() {
    // The timer starts 700 ms before the code changes and reaches 1100 ms at the end. The timeout
    // fires, so the property changes did not restart it.
    launchApp("code", """
      tabris.nativeBridge.create('ti', 'tabris.TextInput', {type: 'password', text: '1234'});
      tabris.on('ti', 'beforeTextChange', function() { return true; });
      tabris.on('ti', 'input', function(event) { log('input ' + event.text); });
      tabris.on('ti', 'select', function(event) { log('select ' + event.selection); });
      tabris.nativeBridge.create('timer', 'tabris.InactivityTimer', {delay: 1000});
      tabris.on('timer', 'timeout', function() { log('timeout'); });
      tabris.nativeBridge.call('timer', 'start', {});
    """)

    idle(700)
    // The listener returns true, which would veto a typed change, yet the text is kept and then
    // replaced, and neither input nor select is logged.
    js("tabris.nativeBridge.set('ti', {revealPassword: true});")
    assertEquals("1234", textInput().text.toString())
    js("tabris.nativeBridge.set('ti', {text: 'abcd'}); tabris.nativeBridge.set('ti', {type: 'password'});")
    idle(400)

    assertEquals("abcd", textInput().text.toString())
    assertEquals(listOf("ready", "timeout"), logged())
  }

  @Test
  fun anEmptyOrClearedTextReadsAsEmptyAndSendsNoInput() {
    // Setting text to null clears it, and reading it back gives an empty string. '[]' is logged
    // before 'ready' because the script prints it first, and no input event is sent for the change
    // made by code.
    launchApp("empty", """
      tabris.nativeBridge.create('ti', 'tabris.TextInput', {text: 'abc'});
      tabris.on('ti', 'input', function(event) { log('input ' + event.text); });
      tabris.nativeBridge.set('ti', {text: null});
      log('[' + tabris.nativeBridge.get('ti', 'text') + ']');
    """)

    assertEquals("", textInput().text.toString())
    assertEquals(listOf("[]", "ready"), logged())
  }
}
