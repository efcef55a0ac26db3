package com.eclipsesource.tabris.android.internal.nativeobject.composite

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.children
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.v8.V8Array

open class ChildrenProperty(val scope: ActivityScope) : V8ArrayProperty<ViewGroup>("children") {

    override fun set(viewGroup: ViewGroup, children: V8Array?) {
        // Add or move the children passed from JS to their positions
        if (children != null) {
            for (i in 0 until children.length()) {
                // Each entry must be a String id; any other type throws ClassCastException here.
                val childId = children[i] as String
                val childEntry = scope.objectRegistry.registryById.getSafe(childId)
                val child = childEntry?.nativeObject as? View
                // Ids with no registered View are skipped, so later indexes shift relative to the
                // JS array.
                if (child != null) {
                    // Guidelines are excluded so JS indexes line up only with real children;
                    // recomputed each pass because the previous step changed the list.
                    val childrenWithoutGuidelines = viewGroup.children.filterNot { it is Guideline }
                    if (i >= childrenWithoutGuidelines.count()) {
                        viewGroup.addView(child)
                    } else {
                        val childAtIndex = childrenWithoutGuidelines.elementAt(i)
                        if (childAtIndex != child) {
                            // Detaching first lets a view move from another parent or from a later
                            // slot of this one without addView throwing.
                            removeFromParent(child)
                            // Inserted at the raw position of the child it goes before, as
                            // Guidelines may sit between the children.
                            viewGroup.addView(child, viewGroup.indexOfChild(childAtIndex))
                        }
                    }
                }
            }
        }

        // Remove trailing children that are not passed from JS
        val currentChildren = viewGroup.children.filterNot { it is Guideline }.toList()
        var currentChildrenSize = currentChildren.size - 1
        val childrenSize = children?.length() ?: 0
        // Removes from the end down to the JS length; with null children every view goes. The
        // views are removed by reference, as their raw positions count Guidelines too.
        while (currentChildrenSize >= childrenSize) {
            viewGroup.removeView(currentChildren[currentChildrenSize--])
        }
    }

    private fun removeFromParent(childView: View) {
        (childView.parent as? ViewGroup)?.removeView(childView)
    }
}
