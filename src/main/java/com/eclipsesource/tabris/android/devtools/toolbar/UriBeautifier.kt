package com.eclipsesource.tabris.android.devtools.toolbar

import android.graphics.Color.BLACK
import android.graphics.Color.GRAY
import android.text.Editable
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import com.eclipsesource.tabris.android.internal.toolkit.view.TextWatcherAdapter
import okhttp3.HttpUrl.Companion.toHttpUrl

class UriBeautifier : TextWatcherAdapter() {

    override fun afterTextChanged(editable: Editable?) {
        editable?.beautifyUri()
    }
}

fun Editable.beautifyUri() = apply {
    // Clears the old character styles first so the colors from earlier edits do not pile up.
    getSpans(0, length, Any::class.java)?.forEach {
        if (it is CharacterStyle) removeSpan(it)
    }

    try {
        with(fileRange ?: httpRange) {
            if (this != null) {
                setSpan(ForegroundColorSpan(GRAY), 0, length, SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(BLACK), first, last, SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    } catch (e: Exception) { /* ignored */
    }
}

val Editable.fileRange get() = takeIf { startsWith("file://") }?.let { IntRange(7, length) }

private val Editable.httpRange
    get() = try {
        val url = toString().toHttpUrl()
        indexOf(url.host).let { hostStart ->
            indexOf("/", startIndex = hostStart).takeIf { it != -1 }?.let { pathStart ->
                hostStart..pathStart
            } ?: hostStart..length
        }
    } catch (e: Exception) {
        // Text that cannot be parsed gets no coloring.
        null
    }
