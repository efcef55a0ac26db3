/*
 * Stores the title on the dialog for the next show to render.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.alertdialog

import com.eclipsesource.tabris.android.StringProperty

object TitleProperty : StringProperty<TabrisAlertDialog>("title", { alertDialog, title ->
  alertDialog.title = title
})
