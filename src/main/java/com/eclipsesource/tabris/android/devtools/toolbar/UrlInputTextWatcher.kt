package com.eclipsesource.tabris.android.devtools.toolbar

import android.text.Editable
import com.eclipsesource.tabris.android.internal.toolkit.view.TextWatcherAdapter

/**
 * Keeps the URL field's end icon (scan while the field has focus, restart otherwise) in step
 * whenever the field's text changes.
 */
internal class UrlInputTextWatcher(private val urlInput: UrlInput, private val toolbar: Toolbar) : TextWatcherAdapter() {

    override fun afterTextChanged(editable: Editable?) {
        // The identity check limits updates to changes of this field's current text and ignores
        // any other Editable.
        if (urlInput.text === editable) toolbar.updateConsoleInputEndIcon()
    }
}
