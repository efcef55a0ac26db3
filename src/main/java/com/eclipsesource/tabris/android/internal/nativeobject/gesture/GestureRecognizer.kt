package com.eclipsesource.tabris.android.internal.nativeobject.gesture

import android.view.View

interface GestureRecognizer : View.OnTouchListener {

    fun getView(): View

}
