/*
 * Shows the "message" string as the TextView's hint, the text displayed while it is empty.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.widget.TextView

import com.eclipsesource.tabris.android.StringProperty

object MessageProperty : StringProperty<TextView>("message", { view, value -> view.hint = value })
