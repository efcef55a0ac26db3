package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.text.InputFilter
import android.text.Spanned
import com.eclipsesource.tabris.android.Scope

internal class BeforeChangeInputFilter(private val scope: Scope, private val view: InputLayout) : InputFilter {

  override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
    // Changes made by code bypass the veto event.
    return if (!view.textInput.inProgrammaticChange) {
      // a listener result of true vetoes the change
      if(scope.remoteObject(view)
          ?.notify("beforeTextChange", mapOf("oldValue" to dest.toString(), "newValue" to StringBuilder().append(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString()) ) == true) {
        // On veto the replaced text is kept: a deletion or a typed-over selection keeps it, and an
        // insertion, which replaces nothing, adds nothing.
        return dest.subSequence(dstart, dend).toString()
      } else {
        source
      }
    } else{
      source
    }
  }
}
