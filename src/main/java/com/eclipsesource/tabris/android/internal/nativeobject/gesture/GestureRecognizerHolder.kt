/*
 * Fans a view's touch events out to the gesture recognizers registered for it and for its
 * ancestors. onTouch first lets the view handle the event itself, then walks the parent chain so
 * each ancestor's holder can handle it, and finally runs its own recognizers. A set of recognizer
 * classes grows along the way, so an ancestor recognizer of the same class as one nearer the
 * touched view is skipped.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gesture

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.view.TouchListenerHolder
import com.eclipsesource.tabris.android.internal.toolkit.util.ViewParentVisitor

import kotlin.reflect.KClass

open class GestureRecognizerHolder(private val scope: ActivityScope) : View.OnTouchListener {
    open val gestureRecognizers: MutableList<GestureRecognizer> = mutableListOf()

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        view.onTouchEvent(motionEvent)
        dispatchEventToParentGestureRecognizers(view, motionEvent)
        // Only this holder's recognizers decide the return value; ancestor results are ignored.
        return handleMotionEvent(view, motionEvent, emptySet())
    }

    private fun dispatchEventToParentGestureRecognizers(v: View, event: MotionEvent) {
        val excludes = mutableSetOf<KClass<*>>()
        addToExcludes(excludes)
        ViewParentVisitor.accept(v.parent, ParentGestureVisitor(scope, v, event, excludes))
    }

    private class ParentGestureVisitor(
            private val scope: ActivityScope,
            private val view: View,
            private val event: MotionEvent,
            private val excludes: MutableSet<KClass<*>>
    ) : ViewParentVisitor.ViewParentTypeVisitor<ViewGroup>(ViewGroup::class.java) {

        override fun doVisit(viewGroup: ViewGroup) {
            scope.remoteObject(viewGroup)
                    ?.let { scope.listenerRegistry.registry[it.id] }
                    ?.firstOrNull { it is TouchListenerHolder }
                    ?.let { dispatchEvent((it as TouchListenerHolder).listeners) }
        }

        private fun dispatchEvent(listeners: List<View.OnTouchListener>) {
            listeners.forEach { listener ->
                if (listener is GestureRecognizerHolder) {
                    // Handling before adding to excludes lets this ancestor run its own recognizer
                    // classes while hiding them from ancestors further up.
                    listener.handleMotionEvent(view, event, excludes)
                    listener.addToExcludes(excludes)
                }
            }
        }
    }

    open fun handleMotionEvent(view: View, event: MotionEvent, excludes: Set<KClass<*>>): Boolean {
        // Iterating a copy keeps changes to the list during dispatch out of this loop. map calls
        // every recognizer before the OR, so results [false, true, false] return true after all
        // three ran. Exclusion matches exact classes only.
        return gestureRecognizers.toList()
                .filter { !excludes.contains(it::class) }
                .map { it.onTouch(view, event) }
                .fold(false) { result, handle -> result || handle }
    }

    fun addGestureRecognizer(gestureRecognizer: GestureRecognizer) {
        // Adding the same recognizer twice keeps a single entry.
        if (!gestureRecognizers.contains(gestureRecognizer)) {
            gestureRecognizers.add(gestureRecognizer)
        }
    }

    fun removeGestureRecognizer(gestureRecognizer: GestureRecognizer) = gestureRecognizers.remove(gestureRecognizer)

    fun hasGestureRecognizers() = !gestureRecognizers.isEmpty()

    private fun addToExcludes(excludes: MutableSet<KClass<*>>) {
        gestureRecognizers.forEach {
            excludes.add(it::class)
        }
    }
}
