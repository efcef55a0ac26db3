/*
 * Copies the JS "title" string value onto the action sheet's title.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.actionsheet

import com.eclipsesource.tabris.android.StringProperty

object TitleProperty : StringProperty<ActionSheet>("title", { actionSheet, title ->
  actionSheet.title = title
})
