package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.internal.ktx.getBoundsInWindow
import com.eclipsesource.tabris.android.internal.ktx.toDip

/**
 * Read-only "absoluteBounds": the view's [x, y, width, height] in dip, relative to the app's root
 * view (the TabrisView), so a toolbar placed above the app does not shift it.
 */
class AbsoluteBoundsProperty(private val scope: ActivityScope) : AnyProperty<View>("absoluteBounds",
    getter = { view ->
      val bounds = view.getBoundsInWindow()
      val root = scope.tabrisView.getBoundsInWindow()
      listOf(
          (bounds.left - root.left).toDip(scope),
          (bounds.top - root.top).toDip(scope),
          bounds.width().toDip(scope),
          bounds.height().toDip(scope)
      )
    }
)
