/*
 * Creates and destroys gesture recognizers for views from script properties. create checks the
 * finger count, resolves the target view by id and builds a recognizer for the gesture type. It
 * then registers the recognizer with the view's GestureRecognizerHolder, which sits inside the
 * view's TouchListenerHolder in the listener registry. destroy finds that holder again through the
 * recognizer's view and removes the holder once it is empty, so the next create on that view
 * starts a fresh one.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gesture

import android.view.View

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.ktx.getIntegerOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.view.TouchListenerHolder
import com.eclipsesource.v8.V8Object

open class GestureRecognizerHandler(private val scope: ActivityScope) : ObjectHandler<GestureRecognizer> {

    override val type: String = "tabris.GestureRecognizer"

    override fun create(id: String, properties: V8Object): GestureRecognizer {
        val fingers = properties.getIntegerOrNull("fingers") ?: 1
        // A missing fingers property counts as 1; any other count is rejected before anything is
        // created.
        if (fingers != 1) {
            throw IllegalArgumentException("Only gestures with 1 finger are supported")
        }
        val targetId = properties.getString("target")
        // The id must name a registered object whose native object is a View, otherwise creation
        // fails.
        val targetView = scope.objectRegistry.registryById.getSafe(targetId)?.nativeObject as? View
                ?: throw IllegalArgumentException("GestureRecognizer 'target' needs to reference a View but it is not found")
        val gestureRecognizer = createGestureRecognizer(id, properties, targetView)
        getGestureRecognizerHolder(targetId).addGestureRecognizer(gestureRecognizer)
        return gestureRecognizer
    }

    private fun createGestureRecognizer(id: String, properties: V8Object, view: View): GestureRecognizer {
        // Tap and longPress each get their own TapAndLongPressGestureRecognizer, differing only in
        // which id field is set; pan and swipe both get a new movement tracker.
        return when (val type = properties.getString("type")) {
            "tap" -> TapAndLongPressGestureRecognizer(scope, view).apply {
                tapId = id
            }
            "longPress" -> TapAndLongPressGestureRecognizer(scope, view).apply {
                longPressId = id
            }
            "pan" -> PanGestureRecognizer(scope, view, createMovementTracker(properties))
            "swipe" -> SwipeGestureRecognizer(scope, view, createMovementTracker(properties))
            else -> throw RuntimeException("Unrecognized gesture type $type")
        }
    }

    private fun createMovementTracker(properties: V8Object): MovementTracker {
        // A missing or unrecognized direction name falls back to Direction.ANY.
        val direction = Direction.find(properties.getStringOrNull("direction")) ?: Direction.ANY
        return MovementTracker(scope.context, direction)
    }

    private fun getGestureRecognizerHolder(viewId: String): GestureRecognizerHolder {
        val touchListenerHolder = scope.listenerRegistry.registry[viewId]
                ?.firstOrNull { it is TouchListenerHolder } as TouchListenerHolder?
        val gestureRecognizerHolder = touchListenerHolder?.listeners
                ?.firstOrNull { it is GestureRecognizerHolder } as GestureRecognizerHolder?
        return gestureRecognizerHolder ?: GestureRecognizerHolder(scope).also { gestureRecognizerHolder ->
            touchListenerHolder?.add(gestureRecognizerHolder)
        }
    }

    override fun destroy(gestureRecognizer: GestureRecognizer) {
        val viewId = scope.remoteObject(gestureRecognizer.view)?.id
        val holderForView = scope.listenerRegistry.registry[viewId]
                ?.firstOrNull { it is TouchListenerHolder } as TouchListenerHolder?
        val holder = holderForView?.listeners?.firstOrNull { it is GestureRecognizerHolder } as GestureRecognizerHolder?
        holder?.let {
            it.removeGestureRecognizer(gestureRecognizer)
            if (!it.hasGestureRecognizers()) {
                holderForView?.remove(it)
            }
        }
    }
}
