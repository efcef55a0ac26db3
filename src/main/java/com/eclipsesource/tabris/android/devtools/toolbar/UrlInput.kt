package com.eclipsesource.tabris.android.devtools.toolbar

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.ContextCompat
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.devtools.AppLauncher
import com.eclipsesource.tabris.android.devtools.Preferences
import com.eclipsesource.tabris.android.internal.FocusTarget

/**
 * The toolbar's app URL field. It shows the running app's location, offers the recent ones in its
 * drop-down while it has focus, and launches what is entered on Go or Enter. Losing focus restores
 * the running app's location.
 */
class UrlInput(context: Context, attrs: AttributeSet?) : AppCompatAutoCompleteTextView(context, attrs), FocusTarget {

    override var keepFocus = false
    override val registeredObject: View? = null
    private val focusChangedListeners = mutableListOf<(hasFocus: Boolean) -> Unit>()
    private lateinit var scope: ActivityScope
    private lateinit var appLauncher: AppLauncher
    private lateinit var historyAdapter: UrlInputAdapter

    private val baseUriText get() = scope.baseUri.toString().removeSuffix("/package.json")

    fun initUi(scope: ActivityScope, appLauncher: AppLauncher) {
        this.scope = scope
        this.appLauncher = appLauncher
        addTextChangedListener(UriBeautifier())
        // filter = false sets the text without filtering, so no drop-down pops up.
        setText(baseUriText, false)
        historyAdapter = UrlInputAdapter(context, Preferences(context).connectionHistory).apply {
            onUrlClick = { launch(it) }
            onUseUrlClick = {
                setText(it, false)
                setSelection(it.length)
            }
        }
        setAdapter(historyAdapter)
        setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                launch(text.toString())
                true
            } else {
                false
            }
        }
    }

    fun onFocusChanged(action: (hasFocus: Boolean) -> Unit) {
        focusChangedListeners.add(action)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // Focus can change before initUi runs, and touching the lateinit fields then would throw.
        if (::scope.isInitialized) {
            // Filtering is asynchronous, so the drop-down opens only if matches remain and the
            // field still has focus when results arrive.
            if (focused) {
                // With all selected, typing replaces the URL at once.
                selectAll()
                // The whole history is offered on focus, whatever an earlier edit filtered it to.
                historyAdapter.filter.filter(null) { count -> if (count > 0 && hasFocus()) showDropDown() }
            } else {
                // Losing focus discards an edit that was never launched.
                setText(baseUriText, false)
                ContextCompat.getSystemService(context, InputMethodManager::class.java)?.hideSoftInputFromWindow(windowToken, 0)
            }
        }
        // External actions run after the field's own handling, and also before initUi.
        focusChangedListeners.forEach { it(focused) }
    }

    /**
     * Focus is cleared first, so the end icon is back to restart before the launch shows its
     * progress.
     */
    private fun launch(uri: String) {
        // Dismissed so the drop-down does not stay over the app while it loads.
        dismissDropDown()
        clearFocus()
        appLauncher.launchApp(uri)
    }
}
