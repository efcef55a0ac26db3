/*
 * Connects the JS type "tabris.ActionSheet" to ActionSheet objects: create builds a sheet on the
 * activity scope, the three properties write the title, message and actions onto it, and call
 * passes "open" and "close" on to the sheet.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.actionsheet

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.v8.V8Object

class ActionSheetHandler(private val scope: ActivityScope) : ObjectHandler<ActionSheet> {

  override val type = "tabris.ActionSheet"

  /**
   * Properties only store values on the sheet; they take effect the next time open is called.
   */
  override val properties: List<Property<ActionSheet, *>> = listOf(
    TitleProperty,
    MessageProperty,
    ActionsProperty
  )

  /**
   * The id and the initial properties argument are both ignored here.
   */
  override fun create(id: String, properties: V8Object) = ActionSheet(scope)

  /**
   * Any other method name returns null instead of Unit.
   */
  override fun call(actionSheet: ActionSheet, method: String, properties: V8Object): Unit? {
    return when (method) {
      "open" -> actionSheet.open()
      "close" -> actionSheet.close()
      else -> null
    }
  }

  override fun destroy(actionSheet: ActionSheet) {
    // An open sheet whose object is destroyed gets closed as well.
    actionSheet.close()
  }
}
