/*
 * Registers "tabris.Animation" objects. create makes a fresh Animation per id and ignores the
 * initial properties. The properties list names the setters the framework applies. call runs
 * "start" or "cancel" and returns null for any other method name.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.animation

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.v8.V8Object

open class AnimationHandler(private val scope: Scope) : ObjectHandler<Animation> {

    override val type = "tabris.Animation"
    /**
     * The list is built on first access and reused afterwards.
     */
    override val properties: List<Property<Animation, *>> by lazy {
        listOf(DelayProperty, DurationProperty, EasingProperty, PropertiesProperty(scope),
                RepeatProperty, ReverseProperty, TargetProperty)
    }

    override fun create(id: String, properties: V8Object) = Animation(scope)

    override fun call(animation: Animation, method: String, properties: V8Object) =
        if (method == "start") {
            animation.start()
        } else if (method == "cancel") {
            animation.cancel()
        } else {
            null
        }
}
