/*
 * Stores "markupEnabled" on TabrisTextView instances, defaulting to false for null; other TextView
 * types are left untouched.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.widget.TextView

import com.eclipsesource.tabris.android.BooleanProperty

object MarkupEnabledProperty : BooleanProperty<TextView>("markupEnabled", { view, value ->
  (view as? TabrisTextView)?.run { markupEnabled = value ?: false }
})
