package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.view.inputmethod.EditorInfo
import com.eclipsesource.tabris.android.StringProperty

/**
 * The action of the keyboard's enter key; "default" and unknown values leave the choice to the
 * keyboard.
 */
internal object EnterKeyTypeProperty : StringProperty<InputLayout>("enterKeyType", { nativeObject, value ->
  nativeObject.textInput.setEnterKeyAction(when (value) {
    "done" -> EditorInfo.IME_ACTION_DONE
    "next" -> EditorInfo.IME_ACTION_NEXT
    "send" -> EditorInfo.IME_ACTION_SEND
    "search" -> EditorInfo.IME_ACTION_SEARCH
    "go" -> EditorInfo.IME_ACTION_GO
    else -> 0
  })
})
