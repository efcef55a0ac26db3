/*
 * Turns an auto-complete text field into a console input that runs typed JavaScript through the
 * activity's V8 bridge and prints the input, its result or its error to the console. init must run
 * before anything else, since it sets the lateinit scope and history adapter that the other paths
 * read. Submitted commands are stored in preferences, newest first, and passed to
 * CommandHistoryAdapter. The up and down keys walk the same stored list through
 * commandHistoryIndex, where -1 stands for the unsubmitted text.
 */
package com.eclipsesource.tabris.android.devtools.console

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.view.doOnPreDraw
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.devtools.Preferences
import com.eclipsesource.tabris.android.devtools.R
import com.eclipsesource.tabris.android.internal.FocusTarget
import com.eclipsesource.tabris.android.internal.javascript.Console.LogLevel.ERROR
import com.eclipsesource.tabris.android.internal.javascript.Console.LogLevel.INPUT
import com.eclipsesource.tabris.android.internal.javascript.Console.LogLevel.OUTPUT
import com.eclipsesource.tabris.android.internal.ktx.toDebugString
import com.eclipsesource.v8.V8ScriptException
import com.eclipsesource.v8.V8Value
import kotlin.math.max
import kotlin.math.min

class CommandInput(context: Context, attrs: AttributeSet?) : AppCompatAutoCompleteTextView(context, attrs), FocusTarget {
    private val preferences = Preferences(context)
    private val onAdapterChangedListeners = mutableListOf<() -> Unit>()
    override val registeredObject: View? = null
    override var keepFocus: Boolean = false
    /**
     * Index -1 means the live input; 0 to 9 address stored commands, so at most ten are kept.
     */
    private val commandHistoryMin = -1
    private val commandHistoryMax = 9
    private var commandHistoryIndex = commandHistoryMin
    private var activeCommand = ""
    private lateinit var historyAdapter: CommandHistoryAdapter
    private lateinit var scope: ActivityScope

    val adapterSize: Int
        get() = historyAdapter.count

    fun init(scope: ActivityScope) {
        this.scope = scope
        initDropDown()
        initEditorActionListener()
        initOnKeyListener()
        initAdapter()
    }

    private fun initDropDown() {
        // Example: a 10 px margin lifts the drop-down by 10 px and shifts it 20 px right, and with
        // a 400 px parent it becomes 370 px wide.
        val dropDownMargin = resources.getDimensionPixelOffset(R.dimen.devtools_command_input_dropdown_margin)
        dropDownVerticalOffset = -dropDownMargin
        dropDownHorizontalOffset = dropDownMargin * 2
        doOnPreDraw {
            // Measured before the first draw, when the parent has its width; doOnPreDraw runs
            // once, so later parent resizes are not followed.
            dropDownWidth = (parent as ViewGroup).width - dropDownMargin * 3
        }
    }

    private fun initAdapter() {
        historyAdapter = CommandHistoryAdapter(context).apply {
            registerDataSetObserver(object : DataSetObserver() {
                // Runs every listener registered with onAdapterChanged each time the adapter
                // reports a change, such as after setItems or a filter result.
                override fun onChanged() {
                    onAdapterChangedListeners.forEach {
                        it.invoke()
                    }
                }
            })
            setItems(preferences.consoleCommandHistory)
            onUseCommandClick = {
                setTextAndEndSelection(it)
            }
            // Clicking an entry runs it at once, while the use button only places it in the field
            // with the cursor at the end.
            onCommandClick = {
                setText(it)
                dismissDropDown()
                submitConsoleInput()
            }
        }
        setAdapter(historyAdapter)
    }

    private fun initEditorActionListener() {
        setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                submitConsoleInput()
                true
            } else {
                false
            }
        }
    }

    // Up and down keys browse through the command history
    private fun initOnKeyListener() {
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Both press and release are consumed so the field's own key handling does not
                // run, but only the release moves, giving one step per press.
                if (event!!.action == KeyEvent.ACTION_UP) handleCommandChange(keyCode)
                true
            } else {
                false
            }
        }
    }

    private fun EditText.handleCommandChange(keyCode: Int) {
        val history = preferences.consoleCommandHistory
        val updatedCommandIndex = getUpdatedCommandIndex(keyCode, history)
        if (updatedCommandIndex != commandHistoryIndex) {
            // Keep the unsubmitted input so it can be restored when leaving the history
            if (commandHistoryIndex == commandHistoryMin && updatedCommandIndex == commandHistoryMin + 1) {
                activeCommand = text.toString()
            }
            commandHistoryIndex = updatedCommandIndex
            if (commandHistoryIndex == commandHistoryMin) {
                setTextAndEndSelection(activeCommand)
            } else if (commandHistoryIndex <= history.lastIndex) {
                setTextAndEndSelection(history[commandHistoryIndex])
            }
        }
    }

    private fun getUpdatedCommandIndex(keyCode: Int, history: List<String>): Int = when (keyCode) {
        // Example with three stored commands: from -1, up goes to 0, 1, 2 and then stays at 2;
        // with an empty history the cap is -1, so nothing changes.
        KeyEvent.KEYCODE_DPAD_UP -> min(commandHistoryIndex + 1, min(commandHistoryMax, history.lastIndex))
        KeyEvent.KEYCODE_DPAD_DOWN -> max(commandHistoryIndex - 1, commandHistoryMin)
        else -> commandHistoryIndex
    }

    private fun EditText.setTextAndEndSelection(text: String) {
        setText(text)
        setSelection(text.length)
    }

    private fun submitConsoleInput() {
        text?.trim()?.run {
            if (isNotEmpty()) {
                toString().also {
                    // distinct keeps the first occurrence, so resubmitting moves a command to the
                    // front: ["b","a"] plus "a" becomes ["a","b"]; take trims the list to ten.
                    val history = preferences
                            .consoleCommandHistory
                            .toMutableList()
                            .apply { add(0, it) }
                            .distinct()
                            .take(commandHistoryMax + 1)
                    preferences.consoleCommandHistory = history
                    historyAdapter.setItems(history)
                    // Resets browsing so the next up key starts at the newest entry.
                    commandHistoryIndex = commandHistoryMin
                    setText("")
                    scope.console.print(INPUT, it)
                    val result = executeScript(it)
                    // A null result, including the one returned after a failed script, prints
                    // nothing more.
                    if (result != null) {
                        // V8 objects are formatted by the JavaScript side and released after; plain
                        // values use their own string form.
                        scope.console.print(OUTPUT, if (result is V8Value) result.use { stringify(it) } else result.toString())
                    }
                }
            }
        }
    }

    private fun stringify(value: Any): String = try {
        // requireNotNull turns a missing tabris object into an exception handled by the second
        // catch, which prints it and falls back to the debug string.
        requireNotNull(scope.bridge.v8.getObject("tabris")).use {
            it.executeJSFunction("format", value) as String
        }
    } catch (e: V8ScriptException) {
        scope.console.print(ERROR, e.jsMessage)
        value.toDebugString()
    } catch (t: Throwable) {
        scope.console.print(ERROR, t.message)
        value.toDebugString()
    }

    private fun executeScript(script: String): Any? = try {
        // The class name is passed as the script name; flush is triggered only after a successful
        // run, and is skipped if no tabris object exists.
        scope.bridge.v8.executeScript(script, CommandInput::class.qualifiedName).also {
            scope.bridge.v8.getObject("tabris")?.use {
                it.executeJSFunction("trigger", "flush")
            }
        }
    } catch (e: V8ScriptException) {
        scope.console.print(ERROR, e.jsMessage)
        null
    } catch (t: Throwable) {
        scope.console.print(ERROR, t.message)
        null
    }

    fun onAdapterChanged(action: () -> Unit) {
        // Can be called before init, since the list exists from construction; each action runs on
        // every adapter change.
        onAdapterChangedListeners.add(action)
    }

    fun resetAdapterFilter() {
        // Reloads the full stored history, replacing any filtered rows left by the drop-down.
        historyAdapter.setItems(preferences.consoleCommandHistory)
    }
}
