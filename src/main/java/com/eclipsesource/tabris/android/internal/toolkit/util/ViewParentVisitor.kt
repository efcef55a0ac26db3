package com.eclipsesource.tabris.android.internal.toolkit.util

import android.view.ViewGroup
import android.view.ViewParent

/**
 * Walks up from a parent and visits every ancestor of the visitor's type, nearest first.
 */
object ViewParentVisitor {

  abstract class ViewParentTypeVisitor<T : ViewGroup>(private val type: Class<T>) {

    abstract fun doVisit(viewGroup: T)

    internal fun visit(parent: ViewParent) {
      // The cast cannot fail after isInstance.
      if (type.isInstance(parent)) doVisit(type.cast(parent)!!)
    }
  }

  fun <T : ViewGroup> accept(parent: ViewParent?, visitor: ViewParentTypeVisitor<T>) {
    // The walk ends at the first null parent. A match does not stop it.
    generateSequence(parent) { it.parent }.forEach { visitor.visit(it) }
  }
}
