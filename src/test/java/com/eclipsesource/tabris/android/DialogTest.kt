/*
 * Opens each kind of native dialog from an app script (alert, date, time and action sheet) and
 * checks what the user's actions send back to JS. launchDialog builds the script so that dialog
 * 'd' is created, the chosen events are logged and 'd' is opened, then waits until a dialog is
 * showing. The tests then find the shown views, click buttons or press back, and compare the lines
 * that events() returns from after the 'ready' marker. The later tests cover back navigation,
 * cancelling, the date range and an action sheet without actions.
 */
package com.eclipsesource.tabris.android

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.eclipsesource.tabris.android.internal.nativeobject.textinput.TextInput
import com.eclipsesource.tabris.android.internal.nativeobject.timedialog.TimeDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogTest {

  private val server = TestServer()

  @After
  fun tearDown() = server.close()

  /**
   * Boots the script, which creates dialog 'd' and opens it; each event of 'd' named in `events`
   * is printed as "<event> <JSON of its arguments>".
   */
  private fun launchDialog(name: String, script: String, vararg events: String): ActivityController<MainActivity> {
    // Each listener prints the event name and its arguments as JSON, so an expected string holds
    // the exact payload, e.g. close {"button":"ok"}.
    val listeners = events.joinToString("\n") {
      "tabris.on('d', '$it', function(e) { console.print('log', '$it ' + JSON.stringify(e)); });"
    }
    // Listeners are appended after the test's script and before open, so they are in place before
    // the dialog can send anything; 'ready' marks where the test's own actions begin.
    val controller = launch(server.app(name, script + "\n" + listeners + """
      tabris.nativeBridge.call('d', 'open', {});
      console.print('log', 'ready');
    """)) { consoleOutput().contains("LOG ready") }
    // A separate wait for a showing dialog keeps the tests from touching views before the dialog
    // is up.
    runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    return controller
  }

  /**
   * Only lines after the first 'LOG ready' count, which drops whatever the script logged while
   * setting up; the result is empty if 'ready' never appears.
   */
  private fun events() = consoleOutput().dropWhile { it != "LOG ready" }.drop(1)

  /**
   * A back press is a down event followed by an up event, and both are sent to the dialog.
   */
  private fun pressBack(dialog: Dialog) {
    dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
  }

  /**
   * Depth-first search for the first TextView whose text equals the given string exactly; null if
   * there is none.
   */
  private fun findText(view: View, text: String): TextView? = when {
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
    else -> null
  }

  /**
   * Depth-first search for the first TextInput in the view tree.
   */
  private fun findInput(view: View): TextInput? = when {
    view is TextInput -> view
    view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findInput(view.getChildAt(it)) }.firstOrNull()
    else -> null
  }

  /**
   * The date dialog is a MaterialDatePicker fragment; single() fails unless exactly one is
   * attached.
   */
  private fun datePicker(controller: ActivityController<MainActivity>) =
      controller.get().supportFragmentManager.fragments.filterIsInstance<MaterialDatePicker<*>>().single()

  @Test
  fun alertDialogOkSendsCloseWithTheButton() {
    launchDialog("alert", """
      tabris.nativeBridge.create('d', 'tabris.AlertDialog', {
        title: 'Delete?', message: 'It is gone then.', buttons: {ok: 'Yes', cancel: 'No'}
      });
    """, "close")
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    // The title must be shown, not only set.
    assertEquals(View.VISIBLE, findText(dialog.window!!.decorView, "Delete?")?.visibility)
    assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())

    // The positive button sends button 'ok', the key under which the script gave its label.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    runUntil { events().isNotEmpty() }

    assertEquals(listOf("LOG close {\"button\":\"ok\"}"), events())
    assertFalse(dialog.isShowing)
  }

  @Test
  fun alertDialogShowsItsTextInputs() {
    // The script opens and closes the dialog before launchDialog opens it again, so the input must
    // still be there on the second opening; the close listener reads the input's text at close
    // time.
    launchDialog("alertinput", """
      tabris.nativeBridge.create('name', 'tabris.TextInput', {message: 'Name'});
      tabris.nativeBridge.create('d', 'tabris.AlertDialog', {title: 'Who?', buttons: {ok: 'OK'}, textInputs: ['name']});
      tabris.nativeBridge.call('d', 'open', {});
      tabris.nativeBridge.call('d', 'close', {});
      tabris.on('d', 'close', function(e) {
        console.print('log', e.button + ' ' + tabris.nativeBridge.get('name', 'text'));
      });
    """)
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    val input = findInput(dialog.window!!.decorView)!!
    // Text goes in through an input connection, as a keyboard would type it, so it reaches the
    // text property read in the close listener.
    input.onCreateInputConnection(EditorInfo())!!.commitText("Ada", 1)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    runUntil { events().isNotEmpty() }

    assertEquals(listOf("LOG ok Ada"), events())
  }

  @Test
  fun dateDialogSelectSendsTheDateThenClose() {
    // The picker starts on the given date, so confirming at once selects it.
    val controller = launchDialog("date", """
      tabris.nativeBridge.create('d', 'tabris.DateDialog', {date: Date.UTC(2024, 4, 17)});
    """, "select", "close")

    datePicker(controller).requireDialog().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
    runUntil { events().size == 2 }

    // select carries the same UTC timestamp the dialog was created with, and comes before close.
    assertEquals(listOf("LOG select {\"date\":1715904000000}", "LOG close {}"), events())
  }

  @Test
  fun timeDialogSelectSendsTheTimeThenClose() {
    // The select listener is written here rather than through launchDialog, since it prints the
    // hours and minutes of the date in local time instead of the raw value.
    val controller = launchDialog("time", """
      tabris.nativeBridge.create('d', 'tabris.TimeDialog', {});
      tabris.on('d', 'select', function(e) {
        var date = new Date(e.date);
        console.print('log', 'select ' + date.getHours() + ':' + date.getMinutes());
      });
    """, "close")
    // The time dialog is a TimeDialog fragment whose dialog is a TimePickerDialog.
    val dialog = controller.get().supportFragmentManager.fragments.filterIsInstance<TimeDialog>().single()
        .requireDialog() as TimePickerDialog

    // The picker is set to 13:45 before OK, and select reports that time back.
    dialog.updateTime(13, 45)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    runUntil { events().size == 2 }

    assertEquals(listOf("LOG select 13:45", "LOG close {}"), events())
  }

  @Test
  fun actionSheetActionSendsSelectWithItsIndexThenClose() {
    launchDialog("sheet", """
      tabris.nativeBridge.create('d', 'tabris.ActionSheet', {
        title: 'File', message: 'What now?',
        actions: [{title: 'Copy'}, {title: 'Delete', style: 'destructive'}]
      });
    """, "select", "close")
    // The action sheet is a bottom sheet, and its title and message are both found as text views.
    val dialog = ShadowDialog.getLatestDialog() as BottomSheetDialog
    val decor = dialog.window!!.decorView
    assertTrue(findText(decor, "File") != null && findText(decor, "What now?") != null)

    // Clicking the second action gives index 1, counted from zero in the actions list.
    findText(decor, "Delete")!!.performClick()
    runUntil { events().size == 2 }

    assertEquals(listOf("LOG select {\"index\":1}", "LOG close {}"), events())
    assertFalse(dialog.isShowing)
  }

  // Rules

  @Test
  fun alertDialogBackClosesWithoutAButtonUnlessTheAppPreventsIt() {
    // The backNavigation listener returns true, which keeps the dialog open on the first press.
    val controller = launchDialog("back", """
      tabris.nativeBridge.create('app', 'tabris.App', {});
      tabris.on('app', 'backNavigation', function() { console.print('log', 'backNavigation'); return true; });
      tabris.nativeBridge.create('d', 'tabris.AlertDialog', {message: 'Sure?', buttons: {ok: 'OK'}});
    """, "close")
    val dialog = ShadowDialog.getLatestDialog()

    pressBack(dialog)
    assertTrue(dialog.isShowing)

    // Removing the listener from the running script lets the second press close the dialog.
    scopeOf(controller).bridge.v8.executeScript("tabris.off('app', 'backNavigation');", "off")
    pressBack(dialog)
    runUntil { events().size == 2 }

    // A close caused by back has no button property, so its payload is empty.
    assertEquals(listOf("LOG backNavigation", "LOG close {}"), events())
    assertFalse(dialog.isShowing)
  }

  @Test
  fun dateDialogOpenedByTheMainScriptSendsOneBackNavigationPerPress() {
    val controller = launchDialog("dateback", """
      tabris.nativeBridge.create('app', 'tabris.App', {});
      tabris.on('app', 'backNavigation', function() { console.print('log', 'backNavigation'); return true; });
      tabris.nativeBridge.create('d', 'tabris.DateDialog', {});
    """, "close")
    val dialog = datePicker(controller).requireDialog()

    // No wait follows, so the backNavigation line must be printed while the key events are
    // dispatched; exactly one line after 'ready' shows that the down and up events make a single
    // event.
    pressBack(dialog)

    assertTrue(dialog.isShowing)
    assertEquals(listOf("LOG ready", "LOG backNavigation"), consoleOutput())
  }

  @Test
  fun dateDialogCancelClosesWithoutASelection() {
    val controller = launchDialog("cancel", """
      tabris.nativeBridge.create('d', 'tabris.DateDialog', {});
    """, "select", "close")

    // Cancel only closes: the select listener is attached and must stay silent.
    datePicker(controller).requireDialog().findViewById<View>(com.google.android.material.R.id.cancel_button).performClick()
    runUntil { events().isNotEmpty() }

    assertEquals(listOf("LOG close {}"), events())
  }

  @Test
  fun dateDialogOffersOnlyTheDaysFromMinDateToMaxDate() {
    // Milliseconds in a day; maxDate below is min plus two days.
    val day = 24 * 60 * 60 * 1000L
    val min = 1715904000000
    val controller = launchDialog("minmax", """
      tabris.nativeBridge.create('d', 'tabris.DateDialog', {minDate: $min, maxDate: ${min + 2 * day}});
    """)

    // The picker keeps its range in its arguments under this key, and the validator decides which
    // days can be picked.
    val constraints = datePicker(controller).requireArguments()
        .getParcelable<CalendarConstraints>("CALENDAR_CONSTRAINTS_KEY")!!
    // Checks from one day before min to three days after: -1 gives false, 0 to 2 give true and 3
    // gives false, so both ends are included.
    val valid = (-1..3).map { constraints.dateValidator.isValid(min + it * day) }

    assertEquals(listOf(false, true, true, true, false), valid)
  }

  @Test
  fun actionSheetWithoutActionsShowsTheTitleAndBackClosesWithoutASelection() {
    // Here the backNavigation listener returns nothing, so the press is not prevented and the
    // sheet closes.
    launchDialog("empty", """
      tabris.nativeBridge.create('app', 'tabris.App', {});
      tabris.on('app', 'backNavigation', function() { console.print('log', 'backNavigation'); });
      tabris.nativeBridge.create('d', 'tabris.ActionSheet', {title: 'Nothing to do'});
    """, "select", "close")
    val dialog = ShadowDialog.getLatestDialog()
    assertTrue(findText(dialog.window!!.decorView, "Nothing to do") != null)

    pressBack(dialog)
    runUntil { events().size == 2 }

    // With no actions, back gives close alone and no select.
    assertEquals(listOf("LOG backNavigation", "LOG close {}"), events())
    assertFalse(dialog.isShowing)
  }
}
