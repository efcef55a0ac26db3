/*
 * Console is a layout that shows the JavaScript console output as a scrolling list above a command
 * input. Views are bound in onFinishInflate, and initUi must run after that with an ActivityScope,
 * which it stores for later use. Each message from scope.console is posted to the scope's handler.
 * It is dropped once the bridge is shut down; otherwise it is mirrored to the scope logger and
 * appended to the adapter, which trims and filters what the list shows.
 */
package com.eclipsesource.tabris.android.devtools.console

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.devtools.databinding.DevtoolsConsoleBinding
import com.eclipsesource.tabris.android.devtools.showSnackbar
import com.eclipsesource.tabris.android.internal.javascript.Console.LogLevel

class Console(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Assigned in onFinishInflate; calling initUi before inflation completes would throw an
     * UninitializedPropertyAccessException here.
     */
    private lateinit var viewBinding: DevtoolsConsoleBinding
    val adapter = ConsoleAdapter(context)
    /**
     * Set only by initUi; addLogEntry and the input setup read it, so initUi must run before any
     * log entry arrives.
     */
    private lateinit var scope: ActivityScope

    override fun onFinishInflate() {
        super.onFinishInflate()
        viewBinding = DevtoolsConsoleBinding.bind(this)
    }

    fun initUi(scope: ActivityScope) {
        this.scope = scope
        // The scope must be assigned before initConsoleLogInput, which reads the field rather than
        // the parameter.
        registerLogCallback(scope)
        initConsoleLogView()
        initConsoleLogInput()
    }

    private fun initConsoleLogInput() {
        val devtoolsConsoleCommandInput = viewBinding.devtoolsConsoleCommandInput
        viewBinding.devtoolsConsoleCommandInputLayout.setEndIconOnClickListener {
            // Clearing the filter lets the dropdown list the full command history instead of only
            // the matches for the typed text.
            devtoolsConsoleCommandInput.resetAdapterFilter()
            val activityScope = scope
            // Shows the dropdown on the next loop pass, unless the bridge has been shut down meanwhile
            activityScope.handler.postDelayed({
                try {
                    if (!activityScope.bridge.shutdown) {
                        devtoolsConsoleCommandInput.showDropDown()
                    }
                } catch (e: Throwable) {
                    activityScope.log.error(e)
                }
            }, 0L)
        }
        devtoolsConsoleCommandInput.init(scope)
        // Sets the initial icon state; the callback on the next line keeps it in step as the
        // history changes.
        updateHistoryIconVisibility()
        devtoolsConsoleCommandInput.onAdapterChanged { updateHistoryIconVisibility() }
    }

    private fun updateHistoryIconVisibility() {
        // The history icon shows only while the input's adapter has at least one entry.
        viewBinding.devtoolsConsoleCommandInputLayout.setEndIconVisible(viewBinding.devtoolsConsoleCommandInput.adapterSize > 0)
    }

    private fun registerLogCallback(scope: ActivityScope) {
        scope.console.onLog { logLevel, message ->
            scope.handler.postDelayed({
                try {
                    if (!scope.bridge.shutdown) {
                        addLogEntry(LogEntry(logLevel, message))
                        // The snackbar appears only in dev mode, and only for errors that carry a
                        // non-null message.
                        if (scope.devMode && logLevel == LogLevel.ERROR && message != null)
                            showSnackbar(scope, message)
                    }
                } catch (e: Throwable) {
                    scope.log.error(e)
                }
            }, 0L)
        }
    }

    private fun initConsoleLogView() {
        val devtoolsConsoleLog = viewBinding.devtoolsConsoleLog
        devtoolsConsoleLog.adapter = adapter
        devtoolsConsoleLog.setHasFixedSize(true)
        devtoolsConsoleLog.layoutManager = LinearLayoutManager(devtoolsConsoleLog.context, LinearLayoutManager.VERTICAL, false)
            .also { it.stackFromEnd = false }

        // Touching the log moves focus off the command input and hides the keyboard. Returning
        // false leaves the touch to the list's normal handling, so scrolling still works.
        devtoolsConsoleLog.setOnTouchListener { _, _ ->
            devtoolsConsoleLog.performClick()
            devtoolsConsoleLog.requestFocus()
            if (!viewBinding.devtoolsConsoleCommandInput.hasFocus()) {
                ContextCompat.getSystemService<InputMethodManager>(devtoolsConsoleLog.context, InputMethodManager::class.java)?.hideSoftInputFromWindow(devtoolsConsoleLog.windowToken, 0)
            }
            false
        }
    }

    internal fun addLogEntry(logEntry: LogEntry) {
        // The placeholder goes only to the logger; the stored entry keeps its null message.
        val message = logEntry.message ?: "<no-message>"
        when (logEntry.logLevel) {
            LogLevel.ERROR -> scope.log.error(message)
            LogLevel.DEBUG -> scope.log.debug(message)
            LogLevel.WARN -> scope.log.warn(message)
            LogLevel.INFO, LogLevel.LOG -> scope.log.info(message)
            LogLevel.INPUT -> scope.log.debug("input", message)
            LogLevel.OUTPUT -> scope.log.debug("output", message)
        }

        adapter.add(logEntry)
        // itemCount counts only the filtered entries, so the scroll follows the visible list.
        viewBinding.devtoolsConsoleLog.smoothScrollToPosition(adapter.itemCount)
    }

    data class LogEntry(val logLevel: LogLevel, val message: String? = null)
}
