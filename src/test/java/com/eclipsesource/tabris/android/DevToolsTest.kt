/*
 * Drives the dev tools shown over a launched app through their real views: the URL field with its
 * end icon, the console drawer with filters, sharing and command history, and the overflow menu.
 * start serves a script from TestServer, launches MainActivity until it has booted and printed
 * enough lines, and idles the main looper. The other helpers reach views through the controller
 * that start stores, so every test calls start first. User actions are simulated with clicks,
 * editor actions, key and touch events, and results are read back from console entries,
 * preferences, dialogs and started intents.
 */
package com.eclipsesource.tabris.android

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.eclipsesource.tabris.android.devtools.Preferences
import com.eclipsesource.tabris.android.devtools.R
import com.eclipsesource.tabris.android.devtools.console.CommandInput
import com.eclipsesource.tabris.android.devtools.console.Console
import com.eclipsesource.tabris.android.devtools.console.MessageTextView
import com.eclipsesource.tabris.android.devtools.toolbar.BarcodeFragment
import com.eclipsesource.tabris.android.devtools.toolbar.UrlInput
import com.eclipsesource.tabris.android.internal.javascript.Console.LogLevel
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The dev tools above every app: toolbar, console drawer, command input, app launcher and menu,
 * used as a developer uses them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DevToolsTest {

  private val server = TestServer()

  @After
  fun tearDown() = server.close()

  /**
   * Set by start. The getters below all derive from it, so reading any of them before start
   * throws.
   */
  private lateinit var controller: ActivityController<MainActivity>
  private val activity get() = controller.get()
  /**
   * !! makes a launched scope without dev tools fail the test at once.
   */
  private val devTools get() = scopeOf(controller).devTools!!
  private val console get() = devTools.console as Console
  /**
   * Formats each adapter item as level and message, the shape that console assertions compare. It
   * reads the adapter, so levels hidden by the filter drop out and no rows need to be laid out.
   */
  private val entries get() = console.adapter.items.map { "${it.logLevel} ${it.message}" }

  /**
   * With lines at its default of 0, launch waits only for boot. The returned URL lets tests build
   * sibling paths from it.
   */
  private fun start(script: String, vararg files: Pair<String, String>, lines: Int = 0): String {
    val url = server.app("dev", "var b = tabris.nativeBridge;\n$script", *files)
    controller = launch(url) { booted(it) && consoleOutput().size >= lines }
    idle()
    return url
  }

  /**
   * Runs all queued main-looper tasks, so posted UI updates, popups and dialogs exist before
   * anything is asserted.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  private fun <T : View> view(id: Int): T = activity.findViewById(id)

  private fun openConsole() {
    view<View>(R.id.devtools_action_show_console).performClick()
    // The drawer slides over several frames, so each poll draws one before checking whether the
    // drawer is open.
    runUntil { frame(); scopeOf(controller).tabrisView.isDrawerOpen(console) }
  }

  /** What a drawn frame does for the drawer's slide. */
  private fun frame() = scopeOf(controller).tabrisView.computeScroll()

  /**
   * Opens the overflow menu once, then handles each title in turn. It idles, takes the list from
   * the newest popup and clicks the item with that title, so a later title is found in whatever
   * popup the previous click opened.
   */
  private fun clickMenu(vararg titles: String) {
    view<View>(R.id.devtools_action_show_menu).performClick()
    titles.forEach { title ->
      idle()
      val list = listIn(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)
      // first throws when no item carries the title, so the test fails rather than clicking a
      // wrong row.
      val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? MenuItem)?.title == title }
      list.performItemClick(null, position, list.adapter.getItemId(position))
    }
    idle()
  }

  /**
   * The sequence is lazy, so first evaluates only the first child at each level. The ListView must
   * lie on that first-child path; otherwise the cast fails and throws.
   */
  private fun listIn(view: View): ListView =
      view as? ListView ?: (view as ViewGroup).children.map { listIn(it) }.first()

  /**
   * Focuses the URL field, sets the text and fires the GO action, as the keyboard's go key does.
   */
  private fun typeUrl(url: String) = view<UrlInput>(R.id.devtools_url_text_input).run {
    requestFocus()
    setText(url)
    onEditorAction(EditorInfo.IME_ACTION_GO)
  }

  /**
   * SEND is the action that submits a console command. Idling afterwards lets the result reach the
   * console.
   */
  private fun submit(command: String) = view<CommandInput>(R.id.devtools_console_command_input).run {
    setText(command)
    onEditorAction(EditorInfo.IME_ACTION_SEND)
    idle()
  }

  /**
   * The end icon is the material text field's own icon inside the URL layout. The reload test
   * clicks it without focusing the field, while the scan tests focus the field first.
   */
  private fun endIcon() = view<View>(R.id.devtools_url_input_layout)
      .findViewById<View>(com.google.android.material.R.id.text_input_end_icon)

  @Test
  fun consoleDrawerListsConsoleLinesWithTheirLevel() {
    start("console.print('warn', 'careful'); console.print('log', 'plain');", lines = 2)
    val indicator = view<View>(R.id.devtools_show_console_indicator)
    // The indicator marks unread output while the drawer is closed, and opening the drawer hides
    // it.
    assertEquals(View.VISIBLE, indicator.visibility)

    openConsole()

    assertEquals(View.GONE, indicator.visibility)
    assertEquals(listOf("WARN careful", "LOG plain"), entries)
    // Rows appear later than the adapter items, so the test waits for both rows before reading
    // them.
    runUntil { rows().size == 2 }
    val (warning, plain) = rows()
    val message = warning.findViewById<MessageTextView>(R.id.devtools_console_entry_message)
    assertEquals("careful", message.text.toString())
    // Warning rows colour their message with the warning colour and show an icon. Plain log rows
    // have no icon.
    assertEquals(activity.getColor(R.color.devtools_console_log_level_warning), message.currentTextColor)
    assertNotNull(warning.findViewById<android.widget.ImageView>(R.id.devtools_console_entry_icon).drawable)
    assertNull(plain.findViewById<android.widget.ImageView>(R.id.devtools_console_entry_icon).drawable)
  }

  private fun rows() = view<RecyclerView>(R.id.devtools_console_log).children.toList()

  @Test
  fun newOutputShowsTheIndicatorOnlyWhileTheConsoleIsClosed() {
    start("console.print('log', 'first');")
    openConsole()
    submit("console.print('error', 'while open')")
    assertEquals(View.GONE, view<View>(R.id.devtools_show_console_indicator).visibility)

    view<View>(R.id.devtools_action_show_console).performClick()
    // Clicking the console action again closes the drawer, and the poll waits until it is fully
    // hidden. Output printed from the native side must then show the indicator again.
    runUntil { frame(); !scopeOf(controller).tabrisView.isDrawerVisible(console) }
    scopeOf(controller).console.print(LogLevel.ERROR, "again")
    idle()

    assertEquals(View.VISIBLE, view<View>(R.id.devtools_show_console_indicator).visibility)
  }

  @Test
  fun filterHidesALevel() {
    start("console.print('info', 'note'); console.print('error', 'broken');", lines = 2)

    // Info starts checked, so clicking it hides info and every lower level, leaving only the error
    // line.
    clickMenu("Filter", "Info")

    assertEquals(listOf("ERROR broken"), entries)
  }

  @Test
  fun filterCombinations() {
    // The checked filter levels always form a run that ends at error. Clicking a checked level
    // unchecks it and all lower ones, and clicking an unchecked level checks it and all higher
    // ones, as each step's entries and checks show.
    start("['debug', 'log', 'info', 'warn', 'error'].forEach(function(l) { console.print(l, l); });", lines = 5)

    clickMenu("Filter", "Warning")
    assertEquals(listOf("ERROR error"), entries)
    assertEquals(listOf(false, false, false, false, true), filterChecks())

    clickMenu("Filter", "Warning")
    assertEquals(listOf("WARN warn", "ERROR error"), entries)
    assertEquals(listOf(false, false, false, true, true), filterChecks())

    clickMenu("Filter", "Log")
    assertEquals(listOf("LOG log", "INFO info", "WARN warn", "ERROR error"), entries)
    assertEquals(listOf(false, true, true, true, true), filterChecks())

    clickMenu("Filter", "Debug")
    // A submitted command adds an INPUT and an OUTPUT entry after the printed lines.
    submit("'all'")
    assertEquals(listOf("DEBUG debug", "LOG log", "INFO info", "WARN warn", "ERROR error", "INPUT 'all'", "OUTPUT all"), entries)
    assertEquals(listOf(true, true, true, true, true), filterChecks())
  }

  /**
   * Opens the menu, takes the only item that has a submenu, dismisses the popup again, and returns
   * that submenu's checked states in menu order.
   */
  private fun filterChecks(): List<Boolean> {
    view<View>(R.id.devtools_action_show_menu).performClick()
    idle()
    val list = listIn(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)
    val filter = (0 until list.adapter.count).map { list.adapter.getItem(it) as MenuItem }.first { it.hasSubMenu() }
    shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.dismiss()
    return (0 until filter.subMenu!!.size()).map { filter.subMenu!!.getItem(it).isChecked }
  }

  @Test
  fun clearEmptiesTheConsole() {
    start("console.print('log', 'old');")

    clickMenu("Clear console")

    assertEquals(emptyList<String>(), entries)
    assertEquals(View.GONE, view<View>(R.id.devtools_show_console_indicator).visibility)
  }

  @Test
  fun shareSendsTheShownLog() {
    start("console.print('log', 'one'); console.print('warn', 'two');", lines = 2)

    clickMenu("Share console")

    // Share starts a chooser that wraps a send intent. Its text is each shown message followed by
    // a newline, without the level.
    val chooser = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    assertEquals("one\ntwo\n", send.getStringExtra(Intent.EXTRA_TEXT))
  }

  @Test
  fun typedCommandPrintsItsResult() {
    start("")
    openConsole()

    submit("1+1")
    submit("({a: 1 + 1})")
    submit("nothing.here")
    submit("var x = 1")

    assertEquals("INPUT 1+1", entries[0])
    // A number result may print as 2 or 2.0, so either form passes.
    assertTrue(entries[1], entries[1].matches(Regex("OUTPUT 2(\\.0)?")))
    assertEquals(listOf("INPUT ({a: 1 + 1})", "OUTPUT {\"a\":2}", "INPUT nothing.here"), entries.subList(2, 5))
    // An unknown name yields an ERROR entry that mentions it. Index 6 is the input line for var x
    // = 1, and index 7 is its undefined result.
    assertTrue(entries[5], entries[5].startsWith("ERROR") && entries[5].contains("nothing"))
    assertEquals("OUTPUT undefined", entries[7])
    // Submitting a command also clears the input field.
    assertEquals("", view<CommandInput>(R.id.devtools_console_command_input).text.toString())
  }

  @Test
  fun historyRecallsTheLastCommand() {
    start("")
    submit("1+1")
    submit("2+2")
    val input = view<CommandInput>(R.id.devtools_console_command_input)
    // The unsent draft is kept. UP walks from newest to oldest and stays at 1+1 on the third
    // press. DOWN goes back through 2+2 and then restores the draft.
    input.setText("draft")

    pressKey(input, KeyEvent.KEYCODE_DPAD_UP)
    assertEquals("2+2", input.text.toString())
    pressKey(input, KeyEvent.KEYCODE_DPAD_UP)
    pressKey(input, KeyEvent.KEYCODE_DPAD_UP)
    assertEquals("1+1", input.text.toString())
    pressKey(input, KeyEvent.KEYCODE_DPAD_DOWN)
    pressKey(input, KeyEvent.KEYCODE_DPAD_DOWN)
    assertEquals("draft", input.text.toString())
  }

  private fun pressKey(view: View, keyCode: Int) {
    // Each press sends both DOWN and UP, as a real key does.
    view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
  }

  @Test
  fun historyKeepsTheTenNewestDistinctCommands() {
    start("")

    (1..11).forEach { submit("$it") }
    // History keeps ten commands, newest first. Eleven commands push out 1. Resubmitting 5 moves
    // it to the front instead of adding a duplicate, so 2 is the oldest entry left.
    submit("5")

    assertEquals(listOf("5", "11", "10", "9", "8", "7", "6", "4", "3", "2"), Preferences(activity).consoleCommandHistory)
  }

  @Test
  fun enteredUrlRelaunchesIntoThatApp() {
    start("console.print('log', 'first app');")
    val other = server.app("other", "console.print('log', 'other app');")

    typeUrl(other)
    runUntil { "LOG other app" in consoleOutput() }

    // A launched URL is stored in the connection history and shown in the field, in both places
    // without its trailing slash.
    assertEquals(other.removeSuffix("/"), Preferences(activity).connectionHistory.first())
    assertEquals(other.removeSuffix("/"), view<UrlInput>(R.id.devtools_url_text_input).text.toString())
  }

  @Test
  fun urlThatAnswers404ShowsTheError() {
    val url = start("")

    // The server does not serve this path, and the error text must appear somewhere in the
    // window's views.
    typeUrl(url.replace("/dev/", "/missing/"))
    runUntil { "Client Error" in textsIn(activity.window.decorView) }
  }

  /**
   * Collects the text of every TextView under a view, depth first, so the whole window can be
   * searched for a message.
   */
  private fun textsIn(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> view.children.flatMap { textsIn(it) }.toList()
    else -> emptyList()
  }

  @Test
  fun recentUrlIsPickedFromTheDropDown() {
    start("console.print('log', 'first app');")
    val other = server.app("other", "console.print('log', 'other app');")
    typeUrl(other)
    runUntil { "LOG other app" in consoleOutput() }
    val input = view<UrlInput>(R.id.devtools_url_text_input)
    input.requestFocus()
    // Focusing the URL field opens the drop-down of recent URLs, and row 0 is the most recent one.
    runUntil { input.isPopupShowing }

    val row = input.adapter.getView(0, null, input.parent as ViewGroup)
    assertEquals(other.removeSuffix("/"), row.findViewById<TextView>(R.id.devtools_url_input_text).text.toString())
    input.setText("")
    // The use-url button only fills the field. Tapping the row's text launches the URL, which
    // prints the other app's line a second time.
    row.findViewById<View>(R.id.devtools_url_input_use_url).performClick()
    assertEquals(other.removeSuffix("/"), input.text.toString())
    row.findViewById<View>(R.id.devtools_url_input_text).performClick()
    runUntil { consoleOutput().count { it == "LOG other app" } == 2 }
  }

  @Test
  fun urlNormalisation() {
    start("console.print('log', 'first app');")
    val other = server.app("other", "console.print('log', 'other app');")

    // Surrounding spaces are trimmed, the missing scheme becomes http and dot segments are
    // resolved, so the stored entry equals the plain URL without its trailing slash.
    typeUrl("  " + other.removePrefix("http://").replace("/other/", "/./x/../other") + " ")
    runUntil { "LOG other app" in consoleOutput() }
    assertEquals(other.removeSuffix("/"), Preferences(activity).connectionHistory.first())

    // An asset file URL is stored exactly as typed.
    typeUrl("file:///android_asset/example")
    runUntil { "LOG Hello from the example app" in consoleOutput() }
    assertEquals("file:///android_asset/example", Preferences(activity).connectionHistory.first())

    // A folder containing only a package.json is accepted. A folder without one reports the
    // package.json path it looked for.
    val dir = File(activity.filesDir, "app").apply { mkdirs(); File(this, "package.json").writeText("{}") }
    typeUrl("file:///nowhere")
    runUntil { "No app found at file:///nowhere/package.json" in textsIn(activity.window.decorView) }

    typeUrl("file://${dir.path}")
    // This app prints nothing, so success is judged by the history entry.
    runUntil { Preferences(activity).connectionHistory.first() == "file://${dir.path}" }
  }

  @Test
  fun reloadRelaunchesTheCurrentApp() {
    start("console.print('log', 'started');")

    // Without focusing the URL field first, clicking the end icon reloads the app, and the script
    // runs a second time.
    endIcon().performClick()

    runUntil { consoleOutput().count { it == "LOG started" } == 2 }
  }

  @Test
  fun scannedQrCodeLaunchesItsUrl() {
    start("console.print('log', 'first app');")
    val other = server.app("other", "console.print('log', 'other app');")
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    view<UrlInput>(R.id.devtools_url_text_input).requestFocus()

    // With the field focused and the camera permission already granted, the icon opens the barcode
    // fragment straight away.
    endIcon().performClick()
    idle()

    val fragment = activity.supportFragmentManager.fragments.filterIsInstance<BarcodeFragment>().single()
    // The scanner is reached through the scanner view's tag. Calling its decode callback with a QR
    // result carrying the other URL must launch that app.
    val scanner = fragment.requireView().findViewById<CodeScannerView>(R.id.devtools_barcode_scanner_view).tag as CodeScanner
    assertEquals(listOf(BarcodeFormat.QR_CODE), scanner.formats)
    scanner.decodeCallback!!.onDecoded(Result(other, null, null, BarcodeFormat.QR_CODE))
    runUntil { "LOG other app" in consoleOutput() }
  }

  @Test
  fun recreatingTheActivityClosesAnOpenScanner() {
    start("")
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    view<UrlInput>(R.id.devtools_url_text_input).requestFocus()
    endIcon().performClick()
    idle()

    // Recreating the activity must not bring back the scanner fragment.
    controller.recreate()
    idle()

    assertTrue(activity.supportFragmentManager.fragments.none { it is BarcodeFragment })
  }

  @Test
  fun scanAsksForTheCameraPermission() {
    start("")
    view<UrlInput>(R.id.devtools_url_text_input).requestFocus()

    endIcon().performClick()
    // Without the permission, the icon first requests CAMERA. A grant result of 0 in the callback
    // then opens the scanner.
    val request = shadowOf(activity).lastRequestedPermission
    assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
    idle()
    assertEquals(1, activity.supportFragmentManager.fragments.filterIsInstance<BarcodeFragment>().size)
  }

  @Test
  fun scanAfterADenialExplainsOrSendsToTheSettings() {
    start("")
    val input = view<UrlInput>(R.id.devtools_url_text_input)
    input.requestFocus()
    endIcon().performClick()
    val request = shadowOf(activity).lastRequestedPermission
    // A result of -1 is a denial, and no scanner opens. The next tap, with no rationale to show,
    // opens a dialog whose positive button starts the app's settings page. Once a rationale should
    // be shown, the dialog explains the need and its positive button asks again with a new request
    // code.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
    idle()
    assertTrue(activity.supportFragmentManager.fragments.none { it is BarcodeFragment })

    input.requestFocus()
    endIcon().performClick()
    val denied = ShadowDialog.getLatestDialog() as AlertDialog
    assertEquals(activity.getString(R.string.devtools_barcode_camera_permission_denied),
        denied.findViewById<TextView>(android.R.id.message)!!.text.toString())
    denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    idle()
    assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }
        .any { it.action == android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS })

    shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
    input.requestFocus()
    endIcon().performClick()
    val rationale = ShadowDialog.getLatestDialog() as AlertDialog
    assertEquals(activity.getString(R.string.devtools_barcode_camera_permission_required),
        rationale.findViewById<TextView>(android.R.id.message)!!.text.toString())
    rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    idle()
    assertTrue(shadowOf(activity).lastRequestedPermission.requestCode != request.requestCode)
  }

  @Test
  fun hideUiFromJsHidesTheToolbar() {
    // The script creates the DevTools native object and prints its visibility before and after
    // hideUi.
    start("b.create('dev', 'tabris.DevTools', {});" +
        "console.print('log', b.call('dev', 'isUiVisible', {}));" +
        "b.call('dev', 'hideUi', {});" +
        "console.print('log', b.call('dev', 'isUiVisible', {}));", lines = 2)

    assertEquals(listOf("LOG true", "LOG false"), consoleOutput())
    assertEquals(View.GONE, devTools.toolbar.visibility)
    // Hiding the tools also locks the end drawer closed.
    assertEquals(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED, scopeOf(controller).tabrisView.endDrawerLockMode)
  }

  @Test
  fun threeFingerDoubleTapTogglesTheDevTools() {
    start("")

    // Two three-finger taps in a row hide the tools, and a second pair shows them again.
    tapWithThreeFingers()
    tapWithThreeFingers()
    assertEquals(View.GONE, devTools.toolbar.visibility)

    tapWithThreeFingers()
    tapWithThreeFingers()
    assertEquals(View.VISIBLE, devTools.toolbar.visibility)
  }

  /**
   * Dispatches only the lifting events of a three-finger touch: pointer index 2 leaves, then index
   * 1, then the last finger. Each event lists the pointers still present, including the one
   * lifting. Pointer ids equal their indexes, the points sit 50 px apart on one row, and the down
   * time equals the event time.
   */
  private fun tapWithThreeFingers() {
    listOf(MotionEvent.ACTION_POINTER_UP or (2 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT) to 3,
        MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT) to 2,
        MotionEvent.ACTION_UP to 1).forEach { (action, pointers) ->
      val properties = Array(pointers) { MotionEvent.PointerProperties().apply { id = it } }
      val coords = Array(pointers) { MotionEvent.PointerCoords().apply { x = 100f + it * 50; y = 300f } }
      val now = SystemClock.uptimeMillis()
      activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }
  }

  @Test
  fun hideFromTheMenuExplainsHowToGetThemBackOnce() {
    start("")

    clickMenu("Hide developer tools")
    assertEquals(View.GONE, devTools.toolbar.visibility)
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    // Ticking the checkbox and confirming stores that the instructions are not shown again. The
    // next hide must open no new dialog, so the latest dialog stays the same object.
    dialog.findViewById<CheckBox>(R.id.devtools_devtools_visibility_checkbox)!!.isChecked = true
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    idle()

    assertFalse(Preferences(activity).showDevToolsVisibilityInstructions)
    // Makes the tools visible again before hiding them a second time through the menu.
    devTools.uiVisible = true
    clickMenu("Hide developer tools")
    assertTrue(ShadowDialog.getLatestDialog() === dialog)
  }

  @Test
  fun clearLocalStorageEmptiesTheAppsStore() {
    start("b.create('store', 'tabris.ClientStore', {}); b.call('store', 'setItem', {key: 'k', value: 'v'});" +
        "console.print('log', 'stored');")
    // The client store writes to this preferences file. One entry confirms the script's setItem
    // before the store is cleared.
    val store = activity.getSharedPreferences(".tabris-android-client-store", Context.MODE_PRIVATE)
    assertEquals(1, store.all.size)

    clickMenu("Clear local storage")

    assertTrue(store.all.isEmpty())
  }

  @Test
  fun leaveClosesTheApp() {
    start("")

    clickMenu("Leave app")

    // Leave app must put the activity into finishing.
    assertTrue(activity.isFinishing)
  }

  @Test
  fun aboutShowsTheVersions() {
    // Serves a package.json under the tabris module path. The About text must contain that
    // version, the other version string and the device SDK level.
    start("", "node_modules/tabris/package.json" to """{"version": "3.9.1"}""")

    clickMenu("About")

    val about = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
    assertTrue(about, about.contains("3.9.1") && about.contains("3.8.0") && about.contains("SDK ${Build.VERSION.SDK_INT}"))
  }
}
