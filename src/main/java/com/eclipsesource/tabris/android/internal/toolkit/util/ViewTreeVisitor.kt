package com.eclipsesource.tabris.android.internal.toolkit.util

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

/**
 * Visits the root and every descendant of the visitor's type, parents before their children.
 */
object ViewTreeVisitor {

  abstract class ViewTypeVisitor<T : View>(private val type: Class<T>) {

    abstract fun doVisit(view: T)

    internal fun visit(view: View) {
      if (type.isInstance(view)) doVisit(type.cast(view)!!)
    }
  }

  fun <T : View> accept(root: View, visitor: ViewTypeVisitor<T>) {
    visitor.visit(root)
    // Children are visited in index order, each subtree fully before the next one. Recursion depth
    // equals tree depth.
    if (root is ViewGroup) root.children.forEach { accept(it, visitor) }
  }
}
