package com.eclipsesource.tabris.android.internal.nativeobject.actionsheet

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.getOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.v8.V8Object

/**
 * Each element is an object `{title, image?, style?}`; a null array clears the actions.
 */
object ActionsProperty : V8ArrayProperty<ActionSheet>("actions", { actionSheet, array ->
  actionSheet.actions = array?.let { v8Array ->
    (0 until v8Array.length()).map {
      // Every element must be an object, or the cast throws a ClassCastException.
      val action = v8Array[it] as V8Object
      // Title, image and style may each be missing, and are then null.
      ActionSheet.Action(action.getStringOrNull("title"), action.getOrNull("image"), action.getStringOrNull("style"))
    }
  } ?: emptyList()
})
