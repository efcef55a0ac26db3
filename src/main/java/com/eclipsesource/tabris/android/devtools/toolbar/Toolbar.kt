/*
 * Implements the developer-tools toolbar as a ConstraintLayout. It binds its inflated children in
 * onFinishInflate, and initUi must be called after that with an ActivityScope before any other
 * use, because scope, appLauncher and viewBinding are lateinit. initUi wires the URL field, the
 * console toggle button and its unread-log indicator, and an overflow PopupMenu. The URL field's
 * focus decides whether its end icon scans a barcode or relaunches the app, while AppLauncher
 * callbacks swap that icon for a progress animation during a launch. Menu actions act on the
 * console adapter, preferences, the object registry and the drawer of scope.tabrisView.
 */
package com.eclipsesource.tabris.android.devtools.toolbar

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Animatable
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.core.view.MenuCompat
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.devtools.AppLauncher
import com.eclipsesource.tabris.android.devtools.PermissionHandler
import com.eclipsesource.tabris.android.devtools.Preferences
import com.eclipsesource.tabris.android.devtools.R
import com.eclipsesource.tabris.android.devtools.console.Console
import com.eclipsesource.tabris.android.devtools.databinding.DevtoolsToolbarBinding
import com.eclipsesource.tabris.android.internal.javascript.Console.LogLevel
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil
import com.eclipsesource.v8.V8
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.json.JSONObject
import org.json.JSONTokener

internal class Toolbar(context: Context, attributes: AttributeSet?) : ConstraintLayout(context, attributes) {
    /**
     * Assigned only in initUi; any access before that throws UninitializedPropertyAccessException.
     */
    internal lateinit var scope: ActivityScope
    /**
     * Assigned in onFinishInflate, so initUi must not run before inflation has finished.
     */
    private lateinit var viewBinding: DevtoolsToolbarBinding
    private val preferences = Preferences(context)
    private lateinit var appLauncher: AppLauncher

    /**
     * Evaluated on every access; it yields null when devTools is absent or its console is not a
     * Console.
     */
    private val console get() = (scope.devTools?.console as? Console)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Binds to the children that inflation has already attached to this layout.
        viewBinding = DevtoolsToolbarBinding.bind(this)
    }

    /**
     * The order matters: appLauncher must exist before the callback, URL layout and URL input
     * steps use it.
     */
    fun initUi(scope: ActivityScope) {
        this.scope = scope
        appLauncher = AppLauncher(scope)
        registerAppLauncherCallback()
        initActionShowConsole()
        initShowConsoleIndicator()
        initUrlInputLayout()
        initUrlTextInput()
        // run passes the new PopupMenu as the receiver, so both calls configure the same menu
        // instance.
        createPopupMenu().run {
            createMenu(this)
            setupMenuListeners(this)
        }
    }

    private fun registerAppLauncherCallback() {
        appLauncher.launchListener = object : AppLauncher.LaunchListener {
            override fun onStart() {
                // While a launch runs, the end icon becomes an animated progress drawable; onEnd
                // restores the focus-dependent icon.
                val progress = AppCompatResources.getDrawable(scope.context, R.drawable.devtools_connection_progress)
                viewBinding.devtoolsUrlInputLayout.endIconDrawable = progress
                (progress as Animatable).start()
            }

            override fun onEnd() {
                updateConsoleInputEndIcon()
            }
        }
    }

    private fun initActionShowConsole() {
        // Toggles the end drawer that holds the console and hides the unread indicator; nothing
        // happens when devTools or its console is missing.
        viewBinding.devtoolsActionShowConsole.setOnClickListener {
            val console = scope.devTools?.console
            if (console != null) {
                showConsoleIndicator(false)
                if (scope.tabrisView.isDrawerOpen(console)) {
                    scope.tabrisView.closeEndDrawer()
                } else {
                    scope.tabrisView.openEndDrawer()
                }
            }
        }
    }

    private fun initShowConsoleIndicator() {
        val consoleIndicator = viewBinding.devtoolsShowConsoleIndicator
        // Each log event is posted with a zero delay, so the indicator work runs later on the
        // handler's queue instead of inside the log callback.
        scope.console.onLog { logLevel, _ ->
            scope.handler.postDelayed(ConsoleLogIndicatorRunnable(scope, consoleIndicator, logLevel, this), 0)
        }
        // Posted once during setup, with this toolbar and the indicator view.
        scope.handler.postDelayed(ConsoleIndicatorRunnable(scope, this, consoleIndicator), 0)
    }

    /**
     * Wraps the anchor-based overload and makes a tap on the more button show the menu.
     */
    private fun createPopupMenu(): PopupMenu {
        val actionMore = viewBinding.devtoolsActionShowMenu
        val more = createPopupMenu(actionMore)
        actionMore.setOnClickListener {
            more.show()
        }
        return more
    }

    private fun initUrlInputLayout() {
        // The action matches the icon set by updateConsoleInputEndIcon: a focused field scans a
        // barcode, an unfocused one relaunches scope.baseUri.
        viewBinding.devtoolsUrlInputLayout.setEndIconOnClickListener {
            if (viewBinding.devtoolsUrlTextInput.hasFocus()) {
                scanBarcode()
            } else {
                appLauncher.launchApp(scope.baseUri.toString())
            }
        }
    }

    private fun scanBarcode() {
        // The trailing lambda opens the barcode dialog fragment; clearing focus then triggers the
        // focus listener, which brings back the menu and console buttons and the restart icon.
        PermissionHandler(scope).withPermission(Manifest.permission.CAMERA,
                R.string.devtools_barcode_camera_permission_required,
                R.string.devtools_barcode_camera_permission_denied) {
            val fragment = BarcodeFragment(appLauncher)
            fragment.show(scope.activity.supportFragmentManager, null)
            viewBinding.devtoolsUrlTextInput.clearFocus()
        }
    }

    private fun initUrlTextInput() {
        val urlInput = viewBinding.devtoolsUrlTextInput
        urlInput.addTextChangedListener(UrlInputTextWatcher(urlInput, this))
        urlInput.initUi(scope, appLauncher)
        // Hides the menu and console buttons while the field has focus and shows them again when
        // it loses focus.
        urlInput.onFocusChanged { hasFocus ->
            val menu = viewBinding.devtoolsActionShowMenu
            menu.visibility = if (hasFocus) View.GONE else View.VISIBLE
            val console = viewBinding.devtoolsActionShowConsole
            console.visibility = if (hasFocus) View.GONE else View.VISIBLE
            updateConsoleInputEndIcon()
        }
    }

    internal fun updateConsoleInputEndIcon() {
        val hasFocus = viewBinding.devtoolsUrlTextInput.hasFocus()
        val endIcon = if (hasFocus) R.drawable.ic_scan_barcode_gray_20dp else R.drawable.ic_restart_app_gray_24dp
        viewBinding.devtoolsUrlInputLayout.endIconDrawable = AppCompatResources.getDrawable(scope.context, endIcon)
    }

    private fun createPopupMenu(anchor: View): PopupMenu {
        // Anchors the popup at the bottom-start of the more button.
        val menu = PopupMenu(scope.activity, anchor, Gravity.BOTTOM or Gravity.START)
        // Lets a touch-drag that starts on the anchor open the menu directly.
        anchor.setOnTouchListener(menu.dragToOpenListener)
        scope.events.addActivityStateListener(PopupMenuStateListener(menu))
        return menu
    }

    private fun createMenu(menu: PopupMenu) {
        menu.menu.also {
            // Inflates the menu, then adds icon insets and group dividers; icons are forced
            // visible only when the menu is a MenuBuilder.
            MenuInflater(context).inflate(R.menu.devtools_menu, it)
            increaseIconSpacing(it)
            MenuCompat.setGroupDividerEnabled(it, true)
            (it as? MenuBuilder)?.setOptionalIconsVisible(true)
        }
    }

    private fun setupMenuListeners(menu: PopupMenu) {
        // Every click returns true, including ids that no branch handles.
        menu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.devtools_menu_home -> scope.close()
                R.id.devtools_menu_share_console -> shareLog()
                R.id.devtools_menu_clear_console -> clearConsole()
                R.id.devtools_menu_hide_devtools -> hideDevTools()
                R.id.devtools_menu_clear_local_storage -> clearLocalStorage()

                R.id.devtools_menu_about -> showAboutScreen()
            }
            true
        }
        // filter submenu
        menu.menu.findItem(R.id.devtools_menu_filter_console)?.subMenu?.let { filterMenu ->
            for (i in 0 until filterMenu.size()) {
                filterMenu.getItem(i)?.setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        R.id.devtools_menu_filter_debug -> filterLog(menuItem, filterMenu, LogLevel.DEBUG)
                        R.id.devtools_menu_filter_info -> filterLog(menuItem, filterMenu, LogLevel.INFO)
                        R.id.devtools_menu_filter_log -> filterLog(menuItem, filterMenu, LogLevel.LOG)
                        R.id.devtools_menu_filter_warning -> filterLog(menuItem, filterMenu, LogLevel.WARN)
                        R.id.devtools_menu_filter_error -> filterLog(menuItem, filterMenu, LogLevel.ERROR)
                    }
                    true
                }
            }
        }
        // add optional inspector menu
        if (scope.inspector != null) {
            menu.menu.setGroupVisible(R.id.devtools_menu_group_inspector, true)
            menu.menu.findItem(R.id.devtools_menu_wait_for_debugger).apply {
                isChecked = preferences.waitForDebugger
                setOnMenuItemClickListener {
                    isChecked = !isChecked
                    preferences.waitForDebugger = isChecked
                    true
                }
            }
        }
    }

    private fun hideDevTools() {
        // The UI is hidden first, so the dialog appears over the app without the toolbar.
        scope.devTools?.uiVisible = false

        if (preferences.showDevToolsVisibilityInstructions) {
            MaterialAlertDialogBuilder(context).apply {
                setMessage(R.string.devtools_devtools_visibility_instruction)
                setView(R.layout.devtools_devtools_visibilty_instructions)
                // Only a confirmation with the checkbox ticked sets the preference to false, which
                // stops the dialog from appearing again; otherwise the preference is left
                // unchanged.
                setPositiveButton(android.R.string.ok) { dialog, _ ->
                    val checkbox = (dialog as? AlertDialog)?.findViewById<CheckBox>(R.id.devtools_devtools_visibility_checkbox)
                    checkbox?.let {
                        preferences.showDevToolsVisibilityInstructions = !checkbox.isChecked
                    }
                }
            }.show()
        }
    }

    private fun filterLog(selectedMenuItem: MenuItem, filterMenu: Menu, logLevel: LogLevel?) {
        checkRelatedFilters(filterMenu, selectedMenuItem)
        // A checked item means that level is shown, so the filter drops one step lower (the
        // previous enum entry); a checked DEBUG, the lowest level of the menu, clears the filter.
        // With DEBUG, LOG, INFO, WARN, ERROR, a checked WARN gives INFO.
        val logLevelFilterValue = if (selectedMenuItem.isChecked) LogLevel.values().getOrNull(LogLevel.values().indexOf(logLevel) - 1)?.takeIf { it >= LogLevel.DEBUG } else logLevel
        // A null value clears the adapter's filter; nothing happens when the console or its
        // adapter is absent.
        console?.adapter?.logLevelFilter = logLevelFilterValue
    }

    private fun showAboutScreen() {
        // Reads the host app's own package info, which supplies the version name and version code
        // below.
        val packageInfo = scope.activity.packageManager.getPackageInfo(scope.activity.packageName, PackageManager.GET_ACTIVITIES)
        MaterialAlertDialogBuilder(context).apply {
            val aboutText = context.getString(R.string.devtools_about_text)
            // The arguments are positional and must match the placeholders in devtools_about_text;
            // the version code comes from longVersionCode on Android P and later and from
            // versionCode on older releases, and the result is rendered as compact HTML.
            setMessage(HtmlCompat.fromHtml(String.format(
                    aboutText,
                    getTabrisModuleVersion(),
                    "3.8.0",
                    packageInfo.versionName,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode,
                    V8.getV8Version(),
                    Build.VERSION.SDK_INT,
                    Build.VERSION.RELEASE,
                    Build.MODEL,
                    Build.BRAND,
            ), HtmlCompat.FROM_HTML_MODE_COMPACT))
            setPositiveButton(android.R.string.ok, null)
        }.show()
    }

    /**
     * Loads the tabris package.json through the bridge's resource loader and reads its top-level
     * "version"; any exception, such as a missing file, a failed cast or a missing key, falls back
     * to the "unknown" string.
     */
    private fun getTabrisModuleVersion(): String =
            try {
                val json = scope.bridge.resourceLoader.load("node_modules/tabris/package.json") as String
                (JSONTokener(json).nextValue() as JSONObject).getString("version")
            } catch (e: Exception) {
                context.getString(R.string.devtools_about_text_tabris_version_unknown)
            }

    private fun clearLocalStorage() {
        // Clears all entries of the first SharedPreferences object found among the registry's
        // native objects; apply writes asynchronously, and nothing happens when none is
        // registered.
        scope.objectRegistry.registryByNativeObject.keys.filterIsInstance(SharedPreferences::class.java).firstOrNull()?.let {
            val edit = it.edit()
            edit.clear()
            edit.apply()
        }
    }

    /**
     * Checks every item whose order is at or above the selected item's order and unchecks the
     * rest; the selected item's own state is inverted once per loop pass.
     */
    private fun checkRelatedFilters(filterMenu: Menu?, selectedMenuItem: MenuItem): Boolean {
        filterMenu?.let {
            for (i in 0 until filterMenu.size()) {
                it.getItem(i)?.let { item ->
                    val isCurrentlyChecked = !selectedMenuItem.isChecked
                    item.isChecked = item.order >= selectedMenuItem.order
                    selectedMenuItem.isChecked = isCurrentlyChecked
                }
            }
        }
        return true
    }

    private fun increaseIconSpacing(menu: Menu) {
        // Converts 8 units to pixels for the current scope and applies that inset on both sides of
        // each icon.
        val iconSpacingPx = 8.toPixel(scope).toInt()
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            // Recurses into submenus, so their items get insets too, and the parent item's icon is
            // inset as well.
            if (menuItem.hasSubMenu()) {
                menuItem.subMenu?.let { increaseIconSpacing(it) }
            }
            menuItem.icon = InsetDrawable(menuItem.icon, iconSpacingPx, 0, iconSpacingPx, 0)
        }
    }

    private fun clearConsole() {
        // Empties the adapter's items and hides the unread indicator, since nothing is left to
        // read.
        console?.adapter?.clear()
        showConsoleIndicator(false)
    }

    internal fun showConsoleIndicator(show: Boolean) {
        val consoleIndicator = viewBinding.devtoolsShowConsoleIndicator
        // GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
        consoleIndicator.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun shareLog() {
        // A resource id of 0 means no app name is available, which leads to the generic title and
        // the "Log" subject.
        val appNameResId = ThemeUtil.getAppNameResId(scope.context).takeIf { it != 0 }
        val appName = appNameResId?.let { scope.context.getString(it) }
        val title = if (appName != null) {
            "Share $appName console log"
        } else {
            "Share console log"
        }
        // Joins the non-null messages with newlines plus a trailing newline, so "a", null, "b"
        // gives "a\nb\n"; it is null when the console or adapter is missing.
        val logStr = console?.adapter?.items?.mapNotNull { it.message }?.joinToString(separator = "\n", postfix = "\n")
        val intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, appName ?: "Log")
                .putExtra(Intent.EXTRA_TEXT, logStr)
        // Always wraps the send intent in a chooser that shows the computed title.
        context.startActivity(Intent.createChooser(intent, title))
    }
}
