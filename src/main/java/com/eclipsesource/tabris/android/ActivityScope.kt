/*
 * Binds a Tabris scope to a FragmentActivity. Construction optionally creates and starts a V8
 * inspector from the bridge's runtime, builds the base Scope with the activity as context, and the
 * init block installs a global Window constructor plus focus and system UI listeners on the
 * activity's decor view. registerObjectHandler adds the Android widget and service handlers to the
 * base registry. boot runs the boot scripts directly, or first shows a wait-for-debugger dialog
 * when the dev tools preferences ask for it. shutdown tears down in a fixed order: the view
 * through the bridge, then the focus listener, then the inspector, then the base scope.
 */
package com.eclipsesource.tabris.android

import android.content.Context
import android.net.Uri
import android.net.wifi.WifiManager
import android.view.ViewGroup
import android.widget.TextView
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import com.eclipsesource.tabris.android.boot.BootScript
import com.eclipsesource.tabris.android.internal.DevTools
import com.eclipsesource.tabris.android.internal.FocusHandler
import com.eclipsesource.tabris.android.internal.TabrisInspector
import com.eclipsesource.tabris.android.internal.updateSystemUiVisibility
import com.eclipsesource.tabris.android.internal.javascript.Console
import com.eclipsesource.tabris.android.internal.javascript.V8Bridge
import com.eclipsesource.tabris.android.internal.ktx.v8Function
import com.eclipsesource.tabris.android.internal.nativeobject.action.Action
import com.eclipsesource.tabris.android.internal.nativeobject.action.ActionHandler
import com.eclipsesource.tabris.android.internal.nativeobject.actionsheet.ActionSheetHandler
import com.eclipsesource.tabris.android.internal.nativeobject.activityindicator.ActivityIndicatorHandler
import com.eclipsesource.tabris.android.internal.nativeobject.alertdialog.AlertDialogHandler
import com.eclipsesource.tabris.android.internal.nativeobject.app.AppHandler
import com.eclipsesource.tabris.android.internal.nativeobject.authentication.AuthenticationHandler
import com.eclipsesource.tabris.android.internal.nativeobject.button.ButtonHandler
import com.eclipsesource.tabris.android.internal.nativeobject.camera.CameraHandler
import com.eclipsesource.tabris.android.internal.nativeobject.cameraview.CameraViewHandler
import com.eclipsesource.tabris.android.internal.nativeobject.canvas.CanvasHandler
import com.eclipsesource.tabris.android.internal.nativeobject.checkbox.CheckBoxHandler
import com.eclipsesource.tabris.android.internal.nativeobject.collectionview.CollectionViewHandler
import com.eclipsesource.tabris.android.internal.nativeobject.composite.CompositeHandler
import com.eclipsesource.tabris.android.internal.nativeobject.composite.ContentViewHandler
import com.eclipsesource.tabris.android.internal.nativeobject.datedialog.DateDialogHandler
import com.eclipsesource.tabris.android.internal.nativeobject.devtools.DevToolsHandler
import com.eclipsesource.tabris.android.internal.nativeobject.drawer.DrawerHandler
import com.eclipsesource.tabris.android.internal.nativeobject.gesture.GestureRecognizerHandler
import com.eclipsesource.tabris.android.internal.nativeobject.imageview.ImageViewHandler
import com.eclipsesource.tabris.android.internal.nativeobject.inactivitytimer.InactivityTimerHandler
import com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas.InkCanvasHandler
import com.eclipsesource.tabris.android.internal.nativeobject.input.InputHandler
import com.eclipsesource.tabris.android.internal.nativeobject.navigationbar.NavigationBarHandler
import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.NavigationViewHandler
import com.eclipsesource.tabris.android.internal.nativeobject.page.PageHandler
import com.eclipsesource.tabris.android.internal.nativeobject.pdfview.PdfViewHandler
import com.eclipsesource.tabris.android.internal.nativeobject.permission.PermissionHandler
import com.eclipsesource.tabris.android.internal.nativeobject.picker.PickerHandler
import com.eclipsesource.tabris.android.internal.nativeobject.popover.PopoverHandler
import com.eclipsesource.tabris.android.internal.nativeobject.progressbar.ProgressBarHandler
import com.eclipsesource.tabris.android.internal.nativeobject.radiobutton.RadioButtonHandler
import com.eclipsesource.tabris.android.internal.nativeobject.refreshcomposite.RefreshCompositeHandler
import com.eclipsesource.tabris.android.internal.nativeobject.scrollview.ScrollViewHandler
import com.eclipsesource.tabris.android.internal.nativeobject.searchaction.SearchActionHandler
import com.eclipsesource.tabris.android.internal.nativeobject.slider.SliderHandler
import com.eclipsesource.tabris.android.internal.nativeobject.statusbar.StatusBarHandler
import com.eclipsesource.tabris.android.internal.nativeobject.switchbutton.SwitchHandler
import com.eclipsesource.tabris.android.internal.nativeobject.tab.TabHandler
import com.eclipsesource.tabris.android.internal.nativeobject.tabfolder.TabFolderHandler
import com.eclipsesource.tabris.android.internal.nativeobject.textinput.TextInputHandler
import com.eclipsesource.tabris.android.internal.nativeobject.textview.TextViewHandler
import com.eclipsesource.tabris.android.internal.nativeobject.timedialog.TimeDialogHandler
import com.eclipsesource.tabris.android.internal.nativeobject.togglebutton.ToggleButtonHandler
import com.eclipsesource.tabris.android.internal.nativeobject.video.VideoHandler
import com.eclipsesource.tabris.android.internal.nativeobject.webview.WebViewHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.io.use

class ActivityScope(
    val activity: FragmentActivity,
    baseUri: Uri,
    strictSsl: Boolean = true,
    devMode: Boolean = false,
    imageLoaderService: ImageLoader? = null,
    tools: DevTools? = null,
    v8Bridge: V8Bridge? = null,
    console: Console = Console(),
    // Order is sensitive - must appear after the v8 bridge
    val inspector: TabrisInspector? = v8Bridge?.run {
        /**
         * Without a v8Bridge the inspector is null and no creation is attempted. If creation or
         * start throws, the failure is only logged and the value falls back to null, so the scope
         * is still constructed and simply runs without an inspector.
         */
        try {
            TabrisInspector.fromV8Runtime(v8).also {
                // Started during construction, before boot can run, so the wait-for-debugger
                // dialog can show its port and react when a debugger connects.
                it.start()
            }

        } catch (e: Exception) {
            Log.w("Inspector", "Could not create v8 inspector", e)
            null
        }

    }
) : Scope(
    context = activity,
    baseUri = baseUri,
    console = console,
    strictSsl = strictSsl,
    devMode = devMode,
    imageLoaderService = imageLoaderService,
    v8Bridge = v8Bridge
) {

    // Touch events reach the focus handler through this instance, which the init block wires up.
    val events = Events()

    // Resolved on first access, which boot performs when it reads the preferences. An injected
    // tools instance is used as is; only when it is null is one built from this scope.
    val devTools: DevTools? by lazy { tools ?: DevTools.fromScope(this) }
    // Destroyed through the bridge as the first step of shutdown.
    val tabrisView = TabrisView(this)

    // Base handlers are registered first, then the Android-specific handlers in a single call,
    // each bound to this scope.
    override fun registerObjectHandler() {
        super.registerObjectHandler()
        objectHandlerRegistry.register(
            ActionHandler<Action>(this),
            ActionSheetHandler(this),
            ActivityIndicatorHandler(this),
            AlertDialogHandler(this),
            AppHandler(this),
            AuthenticationHandler(this),
            ButtonHandler(this),
            CanvasHandler(this),
            CameraHandler(this),
            CameraViewHandler(this),
            CheckBoxHandler(this),
            CollectionViewHandler(this),
            CompositeHandler<ViewGroup>(this),
            ContentViewHandler(this),
            DateDialogHandler(this),
            DevToolsHandler(this),
            DrawerHandler(this),
            GestureRecognizerHandler(this),
            ImageViewHandler(this),
            InactivityTimerHandler(this),
            InkCanvasHandler(this),
            InputHandler(this),
            NavigationViewHandler(this),
            NavigationBarHandler(this),
            PageHandler(this),
            PermissionHandler(this),
            PdfViewHandler(this),
            PickerHandler(this),
            PopoverHandler(this),
            ProgressBarHandler(this),
            RadioButtonHandler(this),
            RefreshCompositeHandler(this),
            ScrollViewHandler(this),
            SearchActionHandler(this),
            SliderHandler(this),
            StatusBarHandler(this),
            SwitchHandler(this),
            TabFolderHandler(this),
            TabHandler(this),
            TextInputHandler(this),
            TextViewHandler<TextView>(this),
            TimeDialogHandler(this),
            ToggleButtonHandler(this),
            VideoHandler(this),
            WebViewHandler(this),
        )
    }

    override fun boot(bootScripts: List<BootScript>) {
        // Only an explicit true skips the direct boot; a null devTools or preferences boots at
        // once.
        if (devTools?.preferences?.waitForDebugger == true) {
            showWaitingForInspectorDialog(bootScripts)
        } else {
            super.boot(bootScripts)
        }
    }

    // The view is destroyed through the bridge before the base shutdown runs, and the focus
    // listener is removed and the inspector stopped in between.
    override fun shutdown() {
        // Close any inspector connections on shutdown.
        bridge.destroy(tabrisView)
        // Must be the same focusHandler instance added in init, otherwise the listener would not
        // be removed from the decor view.
        activity.window.decorView.viewTreeObserver.removeOnGlobalFocusChangeListener(focusHandler)
        // Runs before super.shutdown, so the inspector is stopped while the base scope is still
        // intact.
        this.inspector?.stop()
        super.shutdown()
    }

    // Property initializers and init blocks run in declaration order. This line therefore executes
    // before the init block below that registers focusHandler; moving it beneath init would pass a
    // null reference there.
    private val focusHandler = FocusHandler(this)

    init {
        // An empty native function that returns null is published as the global Window, and its
        // prototype object becomes the prototype of the global object, so globals inherit from
        // Window.prototype. Each use block releases its V8 handle when the block ends.
        v8Function(bridge.v8) { _, _ -> null }.use {
            bridge.v8.add("Window", it)
            it.getObject("prototype").use {
                bridge.v8.setPrototype(it)
            }
        }
        val decorView = activity.window.decorView
        decorView.viewTreeObserver.addOnGlobalFocusChangeListener(focusHandler)
        // Any change of the system UI visibility flags is handed to updateSystemUiVisibility for
        // this scope.
        decorView.setOnSystemUiVisibilityChangeListener {
            updateSystemUiVisibility(this)
        }
        // The same handler also receives touch events, in addition to global focus changes.
        events.addTouchEventListener(focusHandler)
    }

    // Boot is deferred until the user decides. Continue boots, Cancel closes the scope, and any
    // other cancellation (back press, outside touch, or the debugger callback below) boots through
    // the cancel listener. The positive button dismisses rather than cancels, so the cancel
    // listener does not fire as well and boot runs once. The message is HTML built from a string
    // resource with the Wi-Fi address and the inspector port, which formats as "null" when there
    // is no inspector.
    private fun showWaitingForInspectorDialog(bootScripts: List<BootScript>) {
        val builder = MaterialAlertDialogBuilder(context)
        val dialog = builder.setMessage(
            HtmlCompat.fromHtml(
                context.getString(
                    R.string.tabris_wait_for_debugger_message,
                    getWifiIp(context),
                    inspector?.port
                ),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        ).setPositiveButton(R.string.tabris_wait_for_debugger_continue) { _, _ ->
            super.boot(bootScripts)
        }.setNegativeButton(R.string.tabris_wait_for_debugger_cancel) { _, _ ->
            close()
        }.setOnCancelListener {
            // Reached for every cancellation, including the programmatic one triggered when a
            // debugger connects.
            super.boot(bootScripts)
        }.show()
        // When a debugger attaches while the dialog is still shown, the dialog is cancelled
        // programmatically, which triggers the cancel listener and so the boot.
        inspector?.onDebuggerConnected {
            // The isShowing check keeps a late connection from cancelling an already dismissed
            // dialog and booting a second time.
            if (dialog.isShowing) dialog.cancel()
        }
    }

    // Returns a localized status text when there is no WifiManager, Wi-Fi is off, or there is no
    // connection info. Otherwise it returns the dotted IPv4 address.
    private fun getWifiIp(context: Context): String {
        val wifiManager = ContextCompat.getSystemService(context, WifiManager::class.java)
        return when {
            wifiManager == null -> context.getString(R.string.tabris_wifi_status_not_available)
            !wifiManager.isWifiEnabled -> context.getString(R.string.tabris_wifi_status_disabled)
            wifiManager.connectionInfo == null -> context.getString(R.string.tabris_wifi_status_not_connected)
            else -> {
                val ipInt = wifiManager.connectionInfo.ipAddress
                ((ipInt shr 0 and 0xFF).toString() + "." +
                        (ipInt shr 8 and 0xFF) + "." +
                        (ipInt shr 16 and 0xFF) + "." +
                        (ipInt shr 24 and 0xFF))
            }
        }
    }
}
