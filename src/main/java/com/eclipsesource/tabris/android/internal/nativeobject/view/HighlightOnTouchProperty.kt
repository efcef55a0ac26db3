package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.View
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.BooleanProperty
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttrOrNull
import com.eclipsesource.tabris.android.internal.ktx.shouldRemoveClickable

/**
 * "highlightOnTouch": true puts a ripple in the theme's highlight color over the view (its
 * foreground, bounded by the view) and makes the view clickable so it gets the pressed state. False
 * or null removes the ripple, and clickable too unless a touch listener still needs it. The
 * foreground exists on views from Android M on; below that the property does nothing.
 */
class HighlightOnTouchProperty(private val scope: ActivityScope) : BooleanProperty<View>("highlightOnTouch", { view, highlight ->
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    if (highlight == true) {
      // A fixed fallback color is used when the theme lacks the attribute.
      val color = view.context.getColorFromAttrOrNull(android.R.attr.colorControlHighlight) ?: 0x1F000000
      // The white mask only bounds the ripple to the view. Its own color is never drawn.
      view.foreground = RippleDrawable(ColorStateList.valueOf(color), null, ColorDrawable(Color.WHITE))
      // Without clickable the view never enters the pressed state, so the ripple would not show.
      // Below Android M nothing here runs.
      view.isClickable = true
    } else {
      view.foreground = null
      if (view.shouldRemoveClickable(scope)) {
        view.isClickable = false
      }
    }
  }
})
