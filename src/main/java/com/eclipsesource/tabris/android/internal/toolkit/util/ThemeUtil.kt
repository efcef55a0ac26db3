package com.eclipsesource.tabris.android.internal.toolkit.util

import android.content.Context
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.getResIdFromAttr

object ThemeUtil {

  /**
   * Thin wrappers that resolve a theme attribute of the context to a resource id or a color.
   */
  fun getAttrResId(context: Context, attr: Int) = context.getResIdFromAttr(attr)

  fun getColorValue(context: Context, attr: Int) = context.getColorFromAttr(attr)

  /**
   * The string resource of the application's label, 0 when the label is not a resource.
   */
  fun getAppNameResId(context: Context) = context.applicationInfo.labelRes
}
