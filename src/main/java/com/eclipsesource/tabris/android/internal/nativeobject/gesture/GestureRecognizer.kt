/*
 * A touch listener that also exposes the view it listens to.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gesture

import android.view.View

interface GestureRecognizer : View.OnTouchListener {

    val view: View

}
