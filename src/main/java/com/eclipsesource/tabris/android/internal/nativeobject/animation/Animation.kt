/*
 * Builds and runs an Android ObjectAnimator on a native view from values that arrive one at a
 * time. The timing setters write straight into the shared animator. Each property setter only
 * queues a float PropertyValuesHolder. start() hands all queued holders to the animator, attaches
 * an end listener that notifies the remote object with "completed", and then starts it. Every
 * setter therefore has to run before start() to take effect on that run.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.util.Property
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.getSafe

open class Animation(private val scope: Scope) {

    internal val animator = ObjectAnimator()
    /**
     * Collects holders until start(); nothing reads them earlier.
     */
    private val valueHolders = mutableListOf<PropertyValuesHolder>()

    open fun setTarget(target: String?) {
        // The target becomes whatever nativeObject the registry holds for this id, or null when
        // the lookup finds nothing.
        animator.target = scope.objectRegistry.registryById.getSafe(target)?.nativeObject
    }

    fun setDuration(duration: Long) {
        animator.duration = duration
    }

    fun setDelay(delay: Long) {
        animator.startDelay = delay
    }

    fun setReverse(reverse: Boolean) {
        // REVERSE only shows once repeatCount is above zero. For example, repeat 2 with reverse
        // true plays forward, back, forward.
        animator.repeatMode = if (reverse) ValueAnimator.REVERSE else ValueAnimator.RESTART
    }

    fun setRepeat(repeat: Int) {
        animator.repeatCount = repeat
    }

    open fun setEasing(easing: String?) {
        animator.interpolator = createInterpolator(easing)
    }

    private fun createInterpolator(easing: String?): Interpolator? {
        // Any other name, including null, falls through to null, and the animator then
        // interpolates linearly.
        when (easing) {
            "ease-in" -> return AccelerateInterpolator()
            "ease-out" -> return DecelerateInterpolator()
            "ease-in-out" -> return AccelerateDecelerateInterpolator()
            "linear" -> return LinearInterpolator()
        }
        return null
    }

    open fun setAlpha(alpha: Float) = addToValuesHolder(View.ALPHA, alpha)

    open fun setTranslationX(translationX: Float) = addToValuesHolder(View.TRANSLATION_X, translationX)

    open fun setTranslationY(translationY: Float) = addToValuesHolder(View.TRANSLATION_Y, translationY)

    open fun setTranslationZ(translationZ: Float) = addToValuesHolder(View.TRANSLATION_Z, translationZ)

    open fun setScaleX(scaleX: Float) = addToValuesHolder(View.SCALE_X, scaleX)

    open fun setScaleY(scaleY: Float) = addToValuesHolder(View.SCALE_Y, scaleY)

    open fun setRotation(angle: Float) = addToValuesHolder(View.ROTATION, angle)

    open fun setRotationX(angle: Float) = addToValuesHolder(View.ROTATION_X, angle)

    open fun setRotationY(angle: Float) = addToValuesHolder(View.ROTATION_Y, angle)

    /**
     * With a single value, the holder treats it as the end value and takes the start value from
     * the view's current property.
     */
    private fun addToValuesHolder(property: Property<View, Float>, value: Float) =
            valueHolders.add(PropertyValuesHolder.ofFloat(property, value))

    open fun start() {
        // All holders queued so far are applied at this moment, so later setter calls only affect
        // a later start().
        animator.setValues(*valueHolders.toTypedArray())
        // The listener of an earlier start is replaced, so each run sends "completed" once.
        animator.removeAllListeners()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                scope.remoteObject(this@Animation)?.notify("completed")
            }
        })
        animator.start()
    }

    open fun cancel() = animator.cancel()

}
