/*
 * Creates buttons, check boxes, switches, a slider and progress indicators through the JS bridge,
 * then checks the Android views they become and the select events they send back. Each test boots
 * one app whose script defines b and log and logs 'ready' last, so the first console line marks
 * the end of setup and event lines follow it. view() reads a widget's native view from the
 * activity scope's object registry, and js() runs further script on the same V8 runtime after
 * startup. The group after the rules marker covers button styles, radio grouping, the order of
 * range properties, the range shift below API 26 and how null colors fall back.
 */
package com.eclipsesource.tabris.android

import android.R.attr.state_checked
import android.R.attr.state_enabled
import android.graphics.Color
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.ToggleButton
import androidx.core.widget.CompoundButtonCompat
import com.eclipsesource.tabris.android.internal.nativeobject.button.TabrisButton
import com.eclipsesource.tabris.android.internal.nativeobject.progressbar.ProgressBar
import com.eclipsesource.tabris.android.internal.nativeobject.slider.Slider
import com.eclipsesource.tabris.android.internal.nativeobject.switchbutton.Switch
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.progressindicator.LinearProgressIndicator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ButtonsTest {

  private val server = TestServer()
  /**
   * Set by start, so view, js and theme work only after a test has called start.
   */
  private lateinit var controller: ActivityController<MainActivity>

  @After
  fun tearDown() = server.close()

  /**
   * Boots the script with `b` as the native bridge and `log(text)` printing to the console.
   */
  private fun start(script: String) {
    // The wait ends at the first console line, which is 'ready', so every create and listener in
    // the script has already run.
    controller = launch(server.app("ui", """
      var b = tabris.nativeBridge;
      function log(text) { console.print('log', text); }
      $script
      log('ready');
    """)) { consoleOutput().isNotEmpty() }
  }

  /**
   * Redefines b so snippets use the same name as start's script; tests assert right after the
   * call, relying on the script having run by then.
   */
  private fun js(script: String) = scopeOf(controller).bridge.v8.executeScript("var b = tabris.nativeBridge; $script", "test")

  @Suppress("UNCHECKED_CAST")
  private fun <T : View> view(id: String) = scopeOf(controller).objectRegistry.registryById.getValue(id).nativeObject as T

  /**
   * count includes 'ready' and the lines of every earlier click, so each further click in a test
   * asks for one more line.
   */
  private fun clickAndWaitForLogs(id: String, count: Int): List<String> {
    view<View>(id).performClick()
    runUntil { consoleOutput().size >= count }
    return consoleOutput()
  }

  private fun theme(attr: Int) = ThemeUtil.getColorValue(controller.get(), attr)

  /**
   * The progress bar holds the material indicator as its first child, which carries min, max,
   * progress and color.
   */
  private fun ProgressBar.indicator() = getChildAt(0) as LinearProgressIndicator

  private fun Slider.bar() = getChildAt(0) as SeekBar

  @Test
  fun clickingAButtonNotifiesSelect() {
    start("""
      b.create('button', 'tabris.Button', {text: 'Go', textColor: [255, 0, 0, 255], cornerRadius: 12, autoCapitalize: 'none'});
      tabris.on('button', 'select', function() { log('select'); });
    """)
    // text, red textColor, a corner radius of 12 and autoCapitalize 'none' all reach the native
    // button.
    val button = view<TabrisButton>("button")
    assertEquals("Go", button.text.toString())
    assertEquals(Color.RED, button.currentTextColor)
    assertEquals(12, button.cornerRadius)
    assertFalse(button.isAllCaps)

    // Two lines are awaited: 'ready' and then the select event.
    assertEquals("LOG select", clickAndWaitForLogs("button", 2).last())
  }

  @Test
  fun clickingACheckBoxNotifiesSelectWithChecked() {
    start("""
      b.create('box', 'tabris.CheckBox', {text: 'Box', checkedTintColor: [0, 0, 255, 255]});
      tabris.on('box', 'select', function(e) { log('select ' + e.checked + ' ' + b.get('box', 'checked')); });
    """)
    val box = view<MaterialCheckBox>("box")
    assertEquals("Box", box.text.toString())
    assertFalse(box.isChecked)

    // e.checked and the value read back through b.get agree, so the property is updated before the
    // event reaches JS.
    assertEquals("LOG select true true", clickAndWaitForLogs("box", 2).last())
    // The tint is read for the enabled and checked state, the one checkedTintColor applies to.
    assertEquals(Color.BLUE, CompoundButtonCompat.getButtonTintList(box)!!.getColorForState(intArrayOf(state_enabled, state_checked), 0))
  }

  @Test
  fun clickingRadioToggleAndSwitchNotifiesSelectWithChecked() {
    start("""
      ['radio', 'toggle', 'switch'].forEach(function(id, i) {
        var type = ['tabris.RadioButton', 'tabris.ToggleButton', 'tabris.Switch'][i];
        b.create(id, type, {text: id});
        tabris.on(id, 'select', function(e) { log(id + ' ' + e.checked + ' ' + b.get(id, 'checked')); });
      });
      b.set('switch', {thumbOnColor: [255, 0, 0, 255], trackOffColor: [0, 255, 0, 255]});
    """)

    // Counts rise 2, 3, 4 because lines accumulate: 'ready' plus one line per click so far.
    assertEquals("LOG radio true true", clickAndWaitForLogs("radio", 2).last())
    assertEquals("LOG toggle true true", clickAndWaitForLogs("toggle", 3).last())
    assertEquals("LOG switch true true", clickAndWaitForLogs("switch", 4).last())
    // a toggle button keeps its text in both states
    assertEquals("toggle", view<ToggleButton>("toggle").text.toString())
    val switch = view<Switch>("switch")
    // The thumb is read in the checked state for thumbOnColor and the track in the unchecked
    // enabled state for trackOffColor.
    assertEquals(Color.RED, switch.thumbTintList!!.getColorForState(intArrayOf(state_enabled, state_checked), 0))
    assertEquals(Color.GREEN, switch.trackTintList!!.getColorForState(intArrayOf(state_enabled), 0))
  }

  @Test
  fun movingASliderNotifiesSelectWithSelection() {
    start("""
      b.create('slider', 'tabris.Slider', {minimum: 10, maximum: 30, selection: 15, tintColor: [0, 0, 255, 255]});
      tabris.on('slider', 'select', function(e) { log('select ' + e.selection + ' ' + b.get('slider', 'selection')); });
    """)
    val bar = view<Slider>("slider").bar()
    assertEquals(Color.BLUE, bar.progressTintList!!.defaultColor)
    // The step is read from the SeekBar rather than fixed, so the test holds for whatever key
    // increment the bar uses.
    val step = bar.keyProgressIncrement

    // A right key press moves the bar by one step as a user would, which sends select.
    bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
    runUntil { consoleOutput().size == 2 }

    // With selection 15 and a step of s, both the event and b.get report 15 + s, so JS sees the
    // selection in its own range, not the bar's progress.
    assertEquals("LOG select ${15 + step} ${15 + step}", consoleOutput().last())
  }

  @Test
  fun progressBarShowsTheSelectionWithinMinimumAndMaximum() {
    // In the 'paused' state the indicator takes colorOnBackground from the theme.
    start("b.create('bar', 'tabris.ProgressBar', {minimum: 100, maximum: 200, selection: 150, state: 'paused'});")
    val indicator = view<ProgressBar>("bar").indicator()
    assertEquals(listOf(100, 200, 150), listOf(indicator.min, indicator.max, indicator.progress))
    assertEquals(theme(R.attr.colorOnBackground), indicator.indicatorColor.single())

    // 250 lies above maximum 200 and shows as 200; the 'error' state switches the color to
    // colorError.
    js("b.set('bar', {selection: 250, state: 'error'});")
    assertEquals(200, indicator.progress)
    assertEquals(theme(R.attr.colorError), indicator.indicatorColor.single())
  }

  @Test
  fun activityIndicatorIsShownIndeterminate() {
    start("""
      b.create('content', 'tabris.ContentView', {});
      b.create('busy', 'tabris.ActivityIndicator', {tintColor: [0, 255, 0, 255]});
      b.set('content', {children: ['busy']});
      b.set('busy', {layoutData: {left: 0, top: 0, width: 120, height: 120}});
    """)
    val indicator = view<CircularProgressIndicator>("busy")
    runUntil { indicator.isLaidOut }

    assertSame(view<View>("content"), indicator.parent)
    assertTrue(indicator.isShown)
    assertEquals(120 to 120, indicator.width to indicator.height)
    assertTrue(indicator.isIndeterminate)
    assertEquals(Color.GREEN, indicator.indicatorColor.single())
  }

  // Rules

  @Test
  fun buttonStylesComeFromTheirLayouts() {
    // Each button logs its strokeWidth right after creation and 'ready' comes last, so logs[0] is
    // elevate, logs[1] outline and logs[2] flat.
    start("""
      ['elevate', 'outline', 'flat', 'text', 'unknown'].forEach(function(style) {
        b.create(style, 'tabris.Button', {style: style, background: {type: 'color', color: [0, 255, 0, 255]}});
        log(style + ' ' + b.get(style, 'strokeWidth'));
      });
    """)
    val logs = consoleOutput()

    // The style name 'unknown' ends up as ELEVATE.
    for ((id, style) in listOf("elevate" to "ELEVATE", "outline" to "OUTLINE", "flat" to "FLAT", "text" to "TEXT", "unknown" to "ELEVATE")) {
      val button = view<TabrisButton>(id)
      assertEquals(style, button.style.name)
      // text and outline buttons keep their transparent background
      assertEquals(style in listOf("ELEVATE", "FLAT"), button.backgroundTintList!!.defaultColor == Color.GREEN)
    }
    // The outline button has a stroke width of 1 and the flat one 0.
    assertEquals("LOG outline 1", logs[1])
    assertEquals("LOG flat 0", logs[2])
  }

  @Test
  fun radioButtonsInOneParentUncheckEachOther() {
    // a and b share parent 'one' while c sits alone in 'two'; a and c start checked from JS.
    start("""
      ['one', 'two'].forEach(function(id) { b.create(id, 'tabris.Composite', {}); });
      ['a', 'b', 'c'].forEach(function(id) {
        b.create(id, 'tabris.RadioButton', {text: id, checked: id !== 'b'});
        tabris.on(id, 'select', function(e) { log(id + ' ' + e.checked); });
      });
      b.set('one', {children: ['a', 'b']});
      b.set('two', {children: ['c']});
    """)

    // Three lines are awaited: 'ready' plus one each for b and a; the two event lines may come in
    // either order, hence the sort below.
    clickAndWaitForLogs("b", 3)

    // a checked value set from JS notifies nothing; the click unchecks the sibling only
    assertEquals(listOf("LOG a false", "LOG b true"), consoleOutput().drop(1).sorted())
    // c stays checked because it has a different parent from b.
    assertEquals(listOf(false, true, true), listOf("a", "b", "c").map { view<CompoundButton>(it).isChecked })
  }

  @Test
  fun rangeDoesNotDependOnThePropertyOrder() {
    // 'first' sets selection before its range and 'last' after it; both must end at min 20, max
    // 80, selection 50.
    start("""
      b.create('first', 'tabris.ProgressBar', {selection: 50, maximum: 80, minimum: 20});
      b.create('last', 'tabris.ProgressBar', {minimum: 20, maximum: 80, selection: 50});
      b.create('slider', 'tabris.Slider', {selection: 50, maximum: 80, minimum: 20});
    """)
    for (id in listOf("first", "last")) {
      val indicator = view<ProgressBar>(id).indicator()
      assertEquals(listOf(20, 80, 50), listOf(indicator.min, indicator.max, indicator.progress))
    }
    val bar = view<Slider>("slider").bar()
    // The SeekBar counts from zero: max is 80 - 20 = 60 and progress 50 - 20 = 30.
    assertEquals(listOf(60, 30), listOf(bar.max, bar.progress))

    // Raising minimum to 30 keeps selection 50: max becomes 80 - 30 = 50 and progress 50 - 30 =
    // 20.
    js("b.set('slider', {minimum: 30});")
    assertEquals(listOf(50, 20), listOf(bar.max, bar.progress))
  }

  @Test
  fun belowApi26TheProgressBarShiftsRangeAndSelectionByTheMinimum() {
    start("b.create('bar', 'tabris.ProgressBar', {});")
    val indicator = view<ProgressBar>("bar").indicator()
    // SDK_INT is set to N_MR1 (API 25) only around the js call and restored in finally, so the
    // rest of this test and later tests see the real level.
    val sdk = Build.VERSION.SDK_INT
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
    try {
      js("b.set('bar', {selection: 50, maximum: 100, minimum: 20}); b.set('bar', {minimum: 30});")
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }

    // At API 25 the indicator's min stays 0 and both values move down by minimum 30: max 100 - 30
    // = 70 and progress 50 - 30 = 20.
    assertEquals(listOf(0, 70, 20), listOf(indicator.min, indicator.max, indicator.progress))
  }

  @Test
  fun nullColorsFallBackToStyleAndTheme() {
    // Every widget first gets an explicit red, so clearing it to null must produce an observable
    // change.
    val red = "[255, 0, 0, 255]"
    start("""
      b.create('fresh', 'tabris.Button', {style: 'outline'});
      b.create('button', 'tabris.Button', {style: 'outline', textColor: $red, strokeColor: $red});
      b.create('box', 'tabris.CheckBox', {tintColor: $red, checkedTintColor: [0, 0, 255, 255]});
      b.create('switch', 'tabris.Switch', {thumbOnColor: $red});
      b.create('bar', 'tabris.ProgressBar', {tintColor: $red});
      b.create('slider', 'tabris.Slider', {tintColor: $red});
      b.create('busy', 'tabris.ActivityIndicator', {tintColor: $red});
    """)
    val box = view<CompoundButton>("box")
    val checked = intArrayOf(state_enabled, state_checked)

    js("b.set('box', {checkedTintColor: null});")
    // without its own color the checked state takes the default tint
    assertEquals(Color.RED, CompoundButtonCompat.getButtonTintList(box)!!.getColorForState(checked, 0))

    // Each id in the loop gets both thumbOnColor and tintColor set to null in one call, whichever
    // of the two it uses.
    js("""
      b.set('button', {textColor: null, strokeColor: null});
      b.set('box', {tintColor: null});
      ['switch', 'bar', 'slider', 'busy'].forEach(function(id) { b.set(id, {thumbOnColor: null, tintColor: null}); });
    """)
    val fresh = view<TabrisButton>("fresh")
    val button = view<TabrisButton>("button")
    // 'fresh' never had colors, so its values are the outline style's defaults that the cleared
    // button must return to.
    assertEquals(fresh.textColors.defaultColor, button.textColors.defaultColor)
    assertEquals(fresh.strokeColor.defaultColor, button.strokeColor.defaultColor)
    assertNotEquals(Color.RED, button.strokeColor.defaultColor)
    // With both tints cleared the check box has no tint list at all.
    assertNull(CompoundButtonCompat.getButtonTintList(box))
    // a switch keeps its last thumb color
    assertEquals(Color.RED, view<Switch>("switch").thumbTintList!!.getColorForState(checked, 0))
    // The progress bar and activity indicator fall back to colorPrimary, the slider to
    // colorControlActivated.
    assertEquals(theme(android.R.attr.colorPrimary), view<ProgressBar>("bar").indicator().indicatorColor.single())
    assertEquals(theme(R.attr.colorControlActivated), view<Slider>("slider").bar().progressTintList!!.defaultColor)
    assertEquals(theme(android.R.attr.colorPrimary), view<CircularProgressIndicator>("busy").indicatorColor.single())
  }
}
