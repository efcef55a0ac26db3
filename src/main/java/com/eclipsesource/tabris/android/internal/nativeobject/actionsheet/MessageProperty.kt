/*
 * Copies the JS "message" string value onto the action sheet's message.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.actionsheet

import com.eclipsesource.tabris.android.StringProperty

object MessageProperty : StringProperty<ActionSheet>("message", { actionSheet, message ->
  actionSheet.message = message
})
